package com.drarivik.ksmglogin.logic.smscomponent;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.daul.DualSmsInterface;
import com.drarivik.ksmglogin.logic.smscomponent.daul.DualSmsManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers around the SMS/MMS and contacts providers. Most lookups return 0 or null both
 * when nothing matches and when the query throws, so callers cannot tell the two apart.
 */
public class SmsUtils {

	public static final String TAG_SMS = "tag_sms";

	public static final String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";

	// 通过电话号码获取联系人ID
	public synchronized static ContactIdentification getPersonIdFromPhoneNumber(
			Context context, String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			Uri queryUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			cursor = context.getContentResolver()
					.query(queryUri,
							new String[] { ContactsContract.Data._ID,
									ContactsContract.Data.DISPLAY_NAME,
									ContactsContract.Data.LOOKUP_KEY }, null,
							null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String contactId = String.valueOf(cursor.getLong(0));
				String contactName = cursor.getString(1);
				String contactLookup = cursor.getString(2);
				KSLog.info(TAG_SMS, "Found person: " + contactId + ", "
						+ contactName + ", " + contactLookup);
				return new ContactIdentification(contactId, contactLookup,
						contactName);
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 通过电子邮箱获取联系人ID
	public synchronized static ContactIdentification getPersonIdFromEmail(
			Context context, String email) {
		if (email == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			Uri queryUri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
					Uri.encode(extractAddrSpec(email)));

			cursor = context.getContentResolver().query(
					queryUri,
					new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
							ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
							ContactsContract.Data.LOOKUP_KEY }, null,
					null, null);
					
			if (cursor != null && cursor.moveToFirst()) {
				String contactId = String.valueOf(cursor.getLong(0));
				String contactName = cursor.getString(1);
				String contactLookup = cursor.getString(2);
				KSLog.info(TAG_SMS, "Found person: " + contactId + ", "
						+ contactName + ", " + contactLookup);
				return new ContactIdentification(contactId, contactLookup,
						contactName);
			} else {
				return null;
			}
		} catch (Exception e) {
			KSLog.info(TAG_SMS, "getPersonIdFromEmail(): " + e.toString());
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 通过电话号码反向查询会话线程ID
	public synchronized static long findThreadIdFromAddress(Context context,
			String address) {
		if (address == null) {
			return 0;
		}

		String THREAD_RECIPIENT_QUERY = "recipient";
		Uri.Builder uriBuilder = SmsConstantData.THREAD_ID_CONTENT_URI
				.buildUpon();
		uriBuilder.appendQueryParameter(THREAD_RECIPIENT_QUERY, address);

		long threadId = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uriBuilder.build(),
					new String[] { "_id" }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				threadId = cursor.getLong(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return threadId;
	}

	// 设置短信和彩信为已读
	public synchronized static int setMessageRead(Context context, long msgId,
			int type) {
		int result = 0;
		if (msgId > 0) {
			Uri msgUri = null;
			if (1 == type) {
				msgUri = Uri.withAppendedPath(
						SmsConstantData.MMS_INBOX_CONTENT_URI,
						String.valueOf(msgId));
			} else if (type == 0) {
				msgUri = Uri.withAppendedPath(SmsConstantData.SMS_CONTENT_URI,
						String.valueOf(msgId));
			}

			if (null != msgUri) {
				try {
					ContentResolver resolver = context.getContentResolver();
					ContentValues values = new ContentValues(1);
					values.put("read", Integer.valueOf(1));
					result = resolver.update(msgUri, values, null, null);
				} catch (Exception e) {
					KSLog.info(TAG_SMS, "error: setMessageRead() e = " + e.getMessage());
					result = 0;
				}
			}
		}

		KSLog.info(TAG_SMS, "setMessageRead() messageId = " + msgId + " result = " + result);

		// The result is inverted: 0 means at least one row was updated, and 1 means none was.
		return result == 0 ? 1 : 0;
	}

	/**
	 * Finds the newest (highest _id) message in the thread whose body matches and whose type
	 * column equals folder. Returns 0 when nothing matches or on bad input.
	 */
	public synchronized static long findMessageId(Context context,
			long threadId, long timeStamp, String msgbody, int type, int folder) {
		KSLog.info(TAG_SMS, "Trying to find message ID");
		if (threadId <= 0 || null == msgbody) {
			return 0;
		}

		long messageId = 0;
		final String SORT_ORDER = "_id DESC";
		final String[] PROJECTION = new String[] { "_id", "date", "body",
				"type" };
		if (threadId > 0) {
			final int maxRetries = 3;
			Cursor cursor = null;
			// The loop stops after the first query that doesn't throw, whether or not a row was
			// found. A shorter prefix is only tried after an exception.
			for (int i = 0; i < maxRetries; i++) {
				try {
					String bodySnippet = null;
					String selection = null;
					int length = msgbody.length();
					StringBuilder sb = new StringBuilder(45 + length
							/ (i + 1));
					// length is used to make query _less_ specific each time
					// we retry
					if (i == 0) {
						sb.append("body = ");

						// Escape the text because it's user-provided and can be
						// sql expression
						bodySnippet = msgbody;
						String escapeSql = DatabaseUtils
								.sqlEscapeString(bodySnippet);
						sb.append(escapeSql);
					} else {
						sb.append("body like ");

						// Escape the text because it's user-provided and can be
						// sql expression
						bodySnippet = msgbody.substring(0, length / (i + 1));
						String escapeSql = DatabaseUtils
								.sqlEscapeString(bodySnippet + "%");
						sb.append(escapeSql);
					}

					sb.append(" and ");
					sb.append("type");
					sb.append(" = ");
					sb.append(folder);
					// timeStamp is taken in milliseconds and compared in seconds, e.g. 12345678
					// becomes 12345. For SMS (type 0) it is ignored.
					if (1 == type) { // 1: mms
						sb.append(" and ");
						sb.append("date");
						sb.append(" = ");
						sb.append(timeStamp / 1000L);
					}

					selection = sb.toString();
					cursor = context.getContentResolver().query(
							ContentUris.withAppendedId(
									SmsConstantData.CONVERSATION_CONTENT_URI,
									threadId), PROJECTION, selection, null,
							SORT_ORDER);
					if (cursor != null && cursor.moveToFirst()) {
						messageId = cursor.getLong(0);
					}

					break;
				} catch (Exception e) {
					KSLog.info(TAG_SMS, "SmsUtils findMessageId() e = "
							+ e.getLocalizedMessage());
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		KSLog.info(TAG_SMS, "Message id found = " + messageId);
		return messageId;
	}
	
	// 在指定会话中按照模糊短信内容反向查找短信ID
	public synchronized static long findMessageIdByFuzzyBody(Context context,
			long threadId, long timeStamp, String msgbody, int type, int folder) {
		KSLog.info(TAG_SMS, "Trying to find message ID");
		if (threadId <= 0 || null == msgbody) {
			return 0;
		}

		long messageId = 0;
		final String SORT_ORDER = "date DESC";
		final String[] PROJECTION = new String[] { "_id", "date", "body",
				"type" };
		if (threadId > 0) {
			Cursor cursor = null;
			
			String selection = null;
			String bodySnippet = null;
			int length = msgbody.length();
			try {
				StringBuilder sb = new StringBuilder(length);
				sb.append("body like ");

				// Escape the text because it's user-provided and can be
				// sql expression
				bodySnippet = msgbody;
				String escapeSql = DatabaseUtils
						.sqlEscapeString("%" + bodySnippet + "%");
				sb.append(escapeSql);

				sb.append(" and ");
				sb.append("type");
				sb.append(" = ");
				sb.append(folder);
				if (1 == type) { // 1: mms
					sb.append(" and ");
					sb.append("date");
					sb.append(" = ");
					sb.append(timeStamp / 1000L);
				}

				selection = sb.toString();
				cursor = context.getContentResolver().query(
						ContentUris.withAppendedId(
								SmsConstantData.CONVERSATION_CONTENT_URI,
								threadId), PROJECTION, selection, null,
						SORT_ORDER);

				
				if (cursor != null && cursor.moveToFirst()) {
					messageId = cursor.getLong(0);
				}
			} catch (Exception e) {
				KSLog.info(TAG_SMS, "SmsUtils findMessageId() e = "
						+ e.getLocalizedMessage());
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		KSLog.info(TAG_SMS, "Message id found = " + messageId);
		return messageId;
	}

	// 查询最新一条收到的短信ID
	public synchronized static long findNewestInboxMsgId(Context context) {
		if (null == context) {
			return 0;
		}

		final String sortOrder = "_id DESC";
		final String[] projection = { "_id" };
		String whereClause = "type=?";
		String[] whereArgs = { String.valueOf(1) };
		long msgId = 0;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SmsConstantData.SMS_INBOX_CONTENT_URI, projection,
					whereClause, whereArgs, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				msgId = cursor.getLong(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return msgId;
	}

	// 根据发送电话号码把含有指定模糊短信内容的短信取出来
	public static SmsMmsMessage findMsgBySenderAddress(Context context,
			String senderAddress, String fuzzyBody) {
		if (null == context || TextUtils.isEmpty(senderAddress)) {
			return null;
		}

		// 1. get thread id
		long threadId = findThreadIdFromAddress(context, senderAddress);
		// No thread for this sender means there is nothing to search.
		if (0 != threadId) {
			// 2. get msg through thread id and matching fuzzy body
			final int inboxFolder = 0x1;
			long msgId = findMessageIdByFuzzyBody(context, threadId, 0,
					fuzzyBody, 0, inboxFolder);
			SmsMmsMessage msg = getMsgDetail(context, msgId, null);
			return msg;
		}
		return null;
	}
	
	// 根据发送电话号码把含有指定模糊短信内容的短信取出来，数组版本
	public static SmsMmsMessage findMsgBySenderAddress(Context context,
			String[] senderAddress, String fuzzyBody) {
		if (null == context || senderAddress == null || senderAddress.length < 1) {
			return null;
		}

		// 1. get thread id
		for (String addr : senderAddress) {
			long threadId = findThreadIdFromAddress(context, addr);
			if (0 != threadId) {
				// 2. get msg through thread id and matching fuzzy body
				final int inboxFolder = 0x1;
				long msgId = findMessageIdByFuzzyBody(context, threadId, 0,
						fuzzyBody, 0, inboxFolder);
				SmsMmsMessage msg = getMsgDetail(context, msgId, null);
				return msg;
			}
		}
		
		return null;
	}

	// 从数据库中得到短信具体内容
	public static SmsMmsMessage getMsgDetail(Context context, long msgId, DualSmsInterface smsInterface) {
		if (null == context || msgId <= 0) {
			return null;
		}
		boolean hasSimId = smsInterface != null && smsInterface.isRealDual();

		Cursor cursor = null;
		SmsMmsMessage sms = null;
		try {
			int numColumns = 5;
			// The sixth column exists only on dual-SIM devices. Index 5 must not be read when
			// hasSimId is false.
			if(hasSimId) {
				numColumns = 6;
			}
			String[] projection = new String[numColumns];
			projection[0] = "_id";
			projection[1] = "thread_id";
			projection[2] = "address";
			projection[3] = "date";
			projection[4] = "body";
			if(hasSimId) {
				projection[5] = smsInterface.getSimIdColumnName();
			}
			
			String whereClause = "_id=?";
			String[] whereArgs = { String.valueOf(msgId) };
			cursor = context.getContentResolver().query(
					SmsConstantData.SMS_INBOX_CONTENT_URI, projection,
					whereClause, whereArgs, null);

			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				long smsId = cursor.getLong(0);
				long threadId = cursor.getLong(1);
				String senderPhoneNumber = cursor.getString(2);
				long sendDate = cursor.getLong(3);
				String msgbody = cursor.getString(4);
				int simId = -1;
				if(hasSimId) {
					int simIdDbValue = cursor.getInt(5);
					simId = smsInterface.getSimIdValue(simIdDbValue);
				}

				// get short message from database
				sms = new SmsMmsMessage(context, senderPhoneNumber, msgbody,
						sendDate, threadId, 0, smsId, 0, simId);
			}
		} catch (Exception e) {
			KSLog.info(TAG_SMS, "SmsUtils getMsgDetail() e = "
					+ e.getLocalizedMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return sms;
	}

	// delete from sql database through short message ID
	public static int deleteMessage(Context context, long msgId, int msgType) {
		int deleted = 0;
		if (msgId > 0) {
			// set message read before delete
			setMessageRead(context, msgId, msgType);

			Uri deleteUri = null;
			if (1 == msgType) { // 1 means MMS, 0 means SMS
				deleteUri = Uri.withAppendedPath(SmsConstantData.MMS_CONTENT_URI,
						String.valueOf(msgId));
			} else if (msgType == SmsMmsMessage.MESSAGE_TYPE_SMS) {
				deleteUri = Uri.withAppendedPath(SmsConstantData.SMS_CONTENT_URI,
						String.valueOf(msgId));
			}

			if (null != deleteUri) {
				try {
					ContentResolver resolver = context.getContentResolver();
					deleted = resolver.delete(deleteUri, null, null);
				} catch (Exception e) {
					KSLog.info(TAG_SMS, "error: deleteMessage()  " + e.getMessage());
				}
			}
		}
		KSLog.info(TAG_SMS, "Messages deleted: " + deleted + " msgId = " + msgId);

		return deleted == 0 ? 1 : 0;
	}

	public static class ContactIdentification {
		String contactId = null;
		String contactLookup = null;
		String contactName = null;

		public ContactIdentification(String id, String lookup, String name) {
			contactId = id;
			contactLookup = lookup;
			contactName = name;
		}
	}

	/**
	 * Matches an address of the form: display-name &lt;addr-spec&gt;
	 */
	public final static Pattern NAME_ADDR_EMAIL_PATTERN = Pattern
			.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

	public final static Pattern QUOTED_STRING_PATTERN = Pattern
			.compile("\\s*\"([^\"]*)\"\\s*");

	private static String extractAddrSpec(String address) {
		Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);

		if (match.matches()) {
			return match.group(2);
		}
		return address;
	}

	private static String getEmailDisplayName(String displayString) {
		// Strips surrounding quotes, e.g. "\"Ann\"" gives Ann.
		Matcher match = QUOTED_STRING_PATTERN.matcher(displayString);

		if (match.matches()) {
			return match.group(1);
		}
		return displayString;
	}

	// Find the name of the person by mail address from the contact.
	public static String getDisplayName(Context context, String address) {
		Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);
		String result;
		if (match.matches()) {
			return getEmailDisplayName(match.group(1));
		} else { // address is just an addr-spec

			Cursor email_displayName_cursor = null;
			try {
				email_displayName_cursor = context
						.getContentResolver()
						.query(Uri
								.withAppendedPath(
										ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
										Uri.encode(address)),
								new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY },
								null, null, null);
				if (email_displayName_cursor != null) {
					while (email_displayName_cursor.moveToNext()) {
						result = email_displayName_cursor.getString(0);
						if (TextUtils.isEmpty(result)) {
							continue;
						}
						return result;
					}
				}
			} catch (Exception e) {
			} finally {
				if (email_displayName_cursor != null) {
					try {
						email_displayName_cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
		return address;
	}

	/**
	 * Returns null when the "pdus" extra is missing or empty. If a PDU fails to parse partway
	 * through, the returned array keeps null entries from that index on. A failed cast in the
	 * first loop returns null.
	 */
	public static final SmsMessage[] getMessagesFromIntent(Intent intent) {
		Object messages[] = (Object[]) intent.getSerializableExtra("pdus");
		if (messages == null) {
			return null;
		}
		if (messages.length == 0) {
			return null;
		}
		byte[][] pdus = null;
		SmsMessage msg[] = null;
		try {
			byte[][] pduObjs = new byte[messages.length][];
			for (int i = 0; i < messages.length; i++) {
				pduObjs[i] = (byte[]) messages[i];
			}
			pdus = new byte[pduObjs.length][];
			final int pduCount = pdus.length;
			msg = new SmsMessage[pduCount];
			for (int i = 0; i < pduCount; i++) {
				pdus[i] = pduObjs[i];
				msg[i] = SmsMessage.createFromPdu(pdus[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return msg;
	}

	// get a thread id using the hidden Telephony$Threads class
	public static synchronized long getOrCreateThreadIdReflection(Context context,
			HashSet<String> recipients) {
		long retVal = 0;
		
		Class<?> teleThreads = null;
		try {
			teleThreads = Class.forName("android.provider.Telephony$Threads");
			Method getOrCreateThreadId = teleThreads.getMethod("getOrCreateThreadId",
					new Class[]{Context.class, Set.class});
			
			// The method is static, so the receiver is null. Any reflection failure, including the
			// class or method being absent, leaves the result at 0.
			Object threadIdObj = getOrCreateThreadId.invoke(null, context, recipients);
			retVal = (Long)threadIdObj;
		}catch(Exception e) {
			
		}
		KSLog.info(TAG_SMS, "SmsUtils: reflection threadId = " + retVal);

		return retVal;
	}

	/**
	 * Every recipient is added as its own "recipient" query parameter. The first _id row is
	 * returned, or 0 if there is none or the query fails.
	 */
	public static long getOrCreateThreadId(Context context, Set<String> recipients) {
		Cursor cursor = null;
		long retVal = 0;
		try {
			Uri.Builder uriBuilder = SmsConstantData.THREAD_ID_CONTENT_URI.buildUpon();

			for (String recipient : recipients) {
				uriBuilder.appendQueryParameter("recipient", recipient);
			}

			Uri uri = uriBuilder.build();
			KSLog.info(TAG_SMS, "getOrCreateThreadId uri: " + uri);
			String[] projection = { "_id" };
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			KSLog.info(TAG_SMS, "getOrCreateThreadId cursor cnt: " + cursor.getCount());

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					retVal = cursor.getLong(0);
				} else {
					KSLog.info(TAG_SMS, "getOrCreateThreadId returned no rows!");
				}
			}

			KSLog.info(TAG_SMS, "getOrCreateThreadId failed with uri " + uri.toString());
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return retVal;
	}

	/*
	 * 把短信添加到发件箱
	 */
	public static Uri addMessage(Context context, String sendTo,
			String msgBody, String subject, Long date, boolean deliveryReport,
			long threadId, int simId) {

		// The message is stored as read in the SMS outbox.
		if (null == context)
			return null;

		// 把短信添加到 发件箱 中
		Uri uri = Uri.parse("content://sms/outbox");

		uri = addMessageToUri(context, uri, sendTo, msgBody, subject, date,
				true, deliveryReport, threadId, simId);

		return uri;
	}

	/*
	 * 把短信/彩信添加到相应的目录下
	 */
	private static Uri addMessageToUri(Context context, Uri uri,
			String address, String body, String subject, Long date,
			boolean read, boolean deliveryReport, long threadId, int simId) {

		ContentResolver contentResolver = context.getContentResolver();

		// The "status" column is set only when a delivery report is requested. thread_id is left
		// unset when threadId is -1.
		ContentValues cValues = new ContentValues(7);

		cValues.put("address", address); // 接收的号码

		if (date != null)
			cValues.put("date", date); // 时间

		cValues.put("read", read ? 1 : 0); // 已读标记，1为已读，0为未读

		cValues.put("subject", subject); // 短信主题

		cValues.put("body", body); // 短信内容

		if (deliveryReport) {
			cValues.put("status", 0x0020); // pending until the report comes
		}

		if (threadId != -1L) {
			cValues.put("thread_id", threadId);
		}
		
		// The SIM column is written only on real dual-SIM devices that name a column. simId is
		// then converted to that column's stored value.
		DualSmsManager dualSmsManager = DualSmsManager.getInstance(context);
		if(dualSmsManager.isRealDual()) {
			String dbFieldName = dualSmsManager.getSimIdColumnName();
			if(dbFieldName != null) {
				int simIdValue = dualSmsManager.getSimIdDbValue(simId);
				cValues.put(dbFieldName, simIdValue);
			}
		}
		

		try {
			// Returns the new row's Uri, or null if the insert throws.
			uri = contentResolver.insert(uri, cValues);
		} catch (Exception e) {
			KSLog.info(TAG_SMS, "SmsUtils: addMessageToUri() e = " + e.getMessage());
			uri = null;
		}

		return uri;
	}

	/*
	 * 把指定短信移动到其他分类（已读，未读，收信箱。。。）
	 */
	public static boolean moveMessageToFolder(Context context, Uri uri,
			int folder) {
		boolean moved = false;

		if (uri == null)
			return moved;

		boolean markAsUnread = false;
		boolean markAsRead = false;
		// These are the SMS type values: 1 and 3 keep the read flag, 2 and 4 force read, and 5 and
		// 6 force unread. Any other folder returns false without writing.
		switch (folder) {
		case 1:
		case 3:
			break;
		case 2:
		case 4:
			markAsRead = true;
			break;
		case 5:
		case 6:
			markAsUnread = true;
			break;
		default:
			return moved;
		}

		ContentValues cValues = new ContentValues(2);
		cValues.put("type", Integer.valueOf(folder));

		// 根据目录设置已读标识
		if (markAsUnread) {
			cValues.put("read", Integer.valueOf(0));
		} else if (markAsRead) {
			cValues.put("read", Integer.valueOf(1));
		}

		int result = 0;
		try {
			result = context.getContentResolver().update(uri, cValues, null,
					null);
		} catch (Exception e) {
		}

		// Success requires exactly one updated row. An update touching several rows counts as
		// failure.
		moved = (1 == result);

		return moved;
	}

	/*
	 * 查看手机的飞行模式是否打开
	 */
	public static boolean IsAirModeOn(Context context) {
		boolean isAirModeOpen = false;

		if (null != context) {
			// A missing setting is read as 0, meaning airplane mode is off.
			isAirModeOpen = (0 != Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0));
		}

		return isAirModeOpen;
	}

	/*
	 * 直接发送短信 （信息内容超过70个字符时自动拆分成合适的若干条短信发送）
	 */
	public static void sendSMS(Context context, String phoneNumber,
			String message) {
		SmsManager manager = SmsManager.getDefault();
		int length = message.length();

		// One PendingIntent (request code 0) is shared, so one sent broadcast fires for each part.
		Intent itSend = new Intent("com.drarivik.ksmglogin.ACTION_SEND_MESSAGE");
		PendingIntent mSendPI = PendingIntent
				.getBroadcast(context, 0, itSend, 0);

		// Beyond 70 characters the text is split with divideMessage. Each part goes out as a
		// separate, independent text rather than as one multipart message.
		if (length > 70) {
			ArrayList<String> mv = manager.divideMessage(message);
			for (String msg : mv) {
				manager.sendTextMessage(phoneNumber, null, msg, mSendPI, null);
			}
		} else {
			manager.sendTextMessage(phoneNumber, null, message, mSendPI, null);
		}
	}

	/**
	 * 检查SIM卡状态
	 * 
	 * @param context
	 *            上下文
	 * @return 存在返回true, 否则返回false
	 */
	public static boolean isSimCardAviliable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Only SIM_STATE_READY counts as available. Every other state, including ones not listed,
		// returns false.
		switch (tm.getSimState()) { // 获取SIM卡状态
		case TelephonyManager.SIM_STATE_ABSENT:
			return false;
		case TelephonyManager.SIM_STATE_READY:
			return true;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			return false;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return false;
		}

		return false;
	}
}
