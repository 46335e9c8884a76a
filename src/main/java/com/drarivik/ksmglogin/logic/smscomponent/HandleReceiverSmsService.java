/*
 * Handles queued SMS_RECEIVED broadcast intents on the work thread inherited from BaseSmsService.
 * The messages in each intent are parsed into one SmsMmsMessage, which is tagged with folder 1 and
 * the SIM id read from the intent. It is then passed to the base callback logic once a message id
 * can be read for it. One shared instance is built on the first getInstance call.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallbackInner;
import com.drarivik.ksmglogin.logic.smscomponent.daul.DualSmsManager;

public class HandleReceiverSmsService extends BaseSmsService {

	private static String mClassName = "HandleReceiverSmsService";
	private static HandleReceiverSmsService mInstance = null;

	private String mProviderPhoneNumber = "";

	public static final HandleReceiverSmsService getInstance(Context context, ISmsMonitorCallbackInner smsMc) {
		if (mInstance == null) {
			synchronized (HandleReceiverSmsService.class) {
				if (mInstance == null) {
					// The context and callback from the first call are kept; later calls return
					// the same instance and ignore their arguments.
					mInstance = new HandleReceiverSmsService(context, smsMc);
				}
			}
		}
		return mInstance;
	}

	private HandleReceiverSmsService(Context context, ISmsMonitorCallbackInner smsMc) {
		super(context, mClassName);

		if (smsMc != null && getSmsMonitorCallBack() == null) {
			setSmsMonitorCallBack(smsMc);
		}
	}

	/**
	 * get intent msg and deal sms info
	 * 
	 * @param intent
	 */
	private void handleSmsReceived(Intent intent) {
		KSLog.info("tag_sms", "HandleReceiverSmsService handleSmsReceiver() start");

		/* get intent bundle */
		Bundle bundle = intent.getExtras();
		// An intent without extras is reported as code 2 on the receiver path.
		if (bundle == null) {
			callResultGetSmsFail(FROM_RECEIVER, 2);
			KSLog.info("tag_sms", "error: HandleReceiverSmsService handleSmsReceiver() sms data == null");
			return;
		}

		/* get sms messages */
		SmsMessage[] messages = SmsUtils.getMessagesFromIntent(intent);
		// A null parse result or a missing context ends here without any failure callback.
		if (messages == null) {
			return;
		}
		if (mContext == null) {
			return;
		}
		SmsMmsMessage smmsg = new SmsMmsMessage(mContext, messages, System.currentTimeMillis());
		smmsg.setMsgFolder(1);

		/* system return SimId */
		Context context = mContext;
		int simId = DualSmsManager.getInstance(context).getSimIdFromIntent(intent);
		smmsg.setSimId(simId);
		KSLog.info("tag_sms", "HandleReceiveSmsService: hangleSmsReceiverd() simId = " + simId);

		long threadId = smmsg.getThreadId();
		long msgId = smmsg.getMessageId();
		/* IDs may not be available yet, retry reading them */
		int maxQueryId = 5;
		// Only the ids still at 0 are read again, up to 5 times with a 250 ms sleep after each
		// miss, so the wait is at most 5 × 250 = 1250 ms. The loop stops early once both ids are
		// positive.
		if (threadId == 0 || msgId == 0) {
			for (int i = 0; i < maxQueryId; i++) {
				if (threadId == 0) {
					threadId = smmsg.getThreadId();
				}
				if (msgId == 0) {
					msgId = smmsg.getMessageId();
				}

				if (threadId > 0 && msgId > 0) {
					break;
				}

				try {
					Thread.sleep(250);
				} catch (Exception e) {
				}
			}
		}

		// Only the message id decides success; a thread id still at 0 does not stop the callback.
		if (msgId > 0) {
			KSLog.info("tag_sms", "ldm received messsage");
			callResultChangeNewSms(smmsg);
		} else {
			callResultGetSmsFail(FROM_RECEIVER, 1);
			KSLog.info("tag_sms", "error: HandleReceiverSmsService handleSmsReceiver() msgId not found");
		}
	}

	@Override
	protected void dealIntent(Intent intent) {
		// Runs on the work thread for each dequeued intent; intents with any other action are
		// ignored.
		if (intent == null || mContext == null) {
			return;
		}

		/* get intent action */
		String action = intent.getAction();
		// Exceptions are caught here so that control returns to the work thread's loop, which goes
		// on to the next queued intent.
		try {
			/* handler intent action */
			if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
				handleSmsReceived(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set sms provider phone number
	 * 
	 * @param phone
	 */
	public void setSmsProviderPhoneNumber(String phone) {
		// Null or empty input keeps the previous number.
		if (!TextUtils.isEmpty(phone)) {
			mProviderPhoneNumber = phone;
		}
	}

	/**
	 * get sms provider phone number
	 * 
	 * @return
	 */
	public String getSmsProviderPhoneNumber() {
		// Never returns null; an unset number comes back as an empty string.
		return (TextUtils.isEmpty(this.mProviderPhoneNumber)) ? "" : mProviderPhoneNumber;
	}
}
