/*
 * One SMS or MMS, built either from a received broadcast or from a row of the SMS database. Thread
 * and message IDs start at 0 when unknown and are looked up lazily through SmsUtils, the thread
 * first because the message lookup needs it.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.Context;
import android.telephony.SmsMessage;

/**
 * 一条短信(或彩信)：发件人、内容、时间和它在短信库中的ID
 */
public class SmsMmsMessage {
	/** 0 短信，1 彩信 */
	public static final int MESSAGE_TYPE_SMS = 0;

	private Context mContext;
	private String mFromAddress;
	private String mMessageBody;
	private long mTimestamp;
	private long mThreadId = 0;
	private long mMessageId = 0;
	private int mMessageType = MESSAGE_TYPE_SMS;
	/** 短信库type列，1为收件箱 */
	private int mMsgFolder = 0;
	/**
	 * Stays -1 until a SIM is given through the constructor or setSimId.
	 */
	private int mSimId = -1;

	/**
	 * 由广播中的短信构造，长短信的各部分内容连在一起
	 */
	public SmsMmsMessage(Context context, SmsMessage[] messages, long timestamp) {
		mContext = context;
		mTimestamp = timestamp;
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			// Null parts are skipped. The sender comes from the first non-null part and the bodies
			// join in array order, so an all-null array leaves the sender null and the body empty.
			if (message == null) {
				continue;
			}
			if (mFromAddress == null) {
				mFromAddress = message.getOriginatingAddress();
			}
			body.append(message.getMessageBody());
		}
		mMessageBody = body.toString();
	}

	/**
	 * 由短信库中的记录构造
	 */
	public SmsMmsMessage(Context context, String fromAddress, String messageBody, long timestamp,
			long threadId, int msgFolder, long messageId, int messageType, int simId) {
		mContext = context;
		mFromAddress = fromAddress;
		mMessageBody = messageBody;
		mTimestamp = timestamp;
		mThreadId = threadId;
		mMsgFolder = msgFolder;
		mMessageId = messageId;
		mMessageType = messageType;
		mSimId = simId;
	}

	public String getFromAddress() {
		return mFromAddress;
	}

	public String getMessageBody() {
		return mMessageBody;
	}

	public int getMessageType() {
		return mMessageType;
	}

	public void setMsgFolder(int msgFolder) {
		mMsgFolder = msgFolder;
	}

	public void setSimId(int simId) {
		mSimId = simId;
	}

	/**
	 * 短信刚收到时可能还没写入短信库，为0时重新查询
	 */
	public long getThreadId() {
		if (mThreadId == 0) {
			// A lookup that returns 0 is not kept as found, so the next call queries again.
			mThreadId = SmsUtils.findThreadIdFromAddress(mContext, mFromAddress);
		}
		return mThreadId;
	}

	public long getMessageId() {
		if (mMessageId == 0) {
			// The match uses the thread, timestamp, body, type and folder together.
			mMessageId = SmsUtils.findMessageId(mContext, getThreadId(), mTimestamp, mMessageBody,
					mMessageType, mMsgFolder);
		}
		return mMessageId;
	}
}
