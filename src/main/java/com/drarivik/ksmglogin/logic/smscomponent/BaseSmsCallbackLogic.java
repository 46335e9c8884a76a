/*
 * Turns an incoming SMS, given either as a parsed message or as an id to look up, into a success
 * or failure call on one registered ISmsMonitorCallbackInner, and tags each call with the current
 * task id. Subclasses feed it from a broadcast receiver path or a content-change path, and the
 * FROM_ constant passed as the error type tells the callback which path failed. When no callback
 * is registered, every result is dropped.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallbackInner;
import com.drarivik.ksmglogin.logic.smscomponent.daul.DualSmsManager;

public class BaseSmsCallbackLogic {

	/**
	 * Passed as errorType by failures on the receiver path, while FROM_CONTENT_PROVIDER_CHANGE
	 * marks the path that looks a message up by id.
	 */
	public static int FROM_RECEIVER = 1;
	public static int FROM_CONTENT_PROVIDER_CHANGE = 2;

	private Context mContext;
	private ISmsMonitorCallbackInner mISmsMonitorCallbackInner = null;
	/**
	 * Echoed back in every success and failure call; it stays 0 until setTaskId is called.
	 */
	private int mTaskId;

	public BaseSmsCallbackLogic(Context context) {
		super();
		this.mContext = context;
	}

	/*******************************************************************************************************************************************************
	 * callback
	 ******************************************************************************************************************************************************/
	public int getTaskId() {
		return mTaskId;
	}

	public void setTaskId(int tid) {
		this.mTaskId = tid;
	}

	public ISmsMonitorCallbackInner getSmsMonitorCallBack() {
		return this.mISmsMonitorCallbackInner;
	}

	public void setSmsMonitorCallBack(ISmsMonitorCallbackInner mg) {
		mISmsMonitorCallbackInner = mg;
	}

	/**
	 * content change callback new sms info
	 * 
	 * @param msgId
	 */
	protected void callResultChangeNewSms(long msgId) {
		// Reads the message back by id through DualSmsManager; a null result is reported as code 3
		// on the content-change path.
		SmsMmsMessage sm = DualSmsManager.getInstance(mContext).getMsgDetail(mContext, msgId);
		if (sm == null) {
			callResultGetSmsFail(FROM_CONTENT_PROVIDER_CHANGE, 3);
			KSLog.info("tag_sms", "error: CMsgPushManager pushRecvSms() get sms data fail");
		} else {
			callResultChangeNewSms(sm.getFromAddress(), sm.getMessageBody(), sm.getMessageId(), sm.getMessageType());
		}
	}

	/**
	 * receiver callback new sms info
	 * 
	 * @param sms
	 */
	protected void callResultChangeNewSms(SmsMmsMessage sms) {
		if (sms == null) {
			// A null parsed message is reported as code 1 on the receiver path.
			callResultGetSmsFail(FROM_RECEIVER, 1);
			KSLog.info("tag_sms", "error: CMsgPushManager pushRecvSms() get sms data fail");
		} else {
			callResultChangeNewSms(sms.getFromAddress(), sms.getMessageBody(), sms.getMessageId(), sms.getMessageType());
		}
	}

	/**
	 * get sms info
	 * 
	 * @param fromAddress
	 * @param smsBodyContent
	 * @param smsId
	 * @param smsType
	 */
	private void callResultChangeNewSms(String fromAddress, String smsBodyContent, long smsId, int smsType) {
		// A null or empty sender or body, or a missing callback, ends here silently, and no
		// failure call is made for this case.
		if (TextUtils.isEmpty(fromAddress) || TextUtils.isEmpty(smsBodyContent) || getSmsMonitorCallBack() == null) {
			return;
		}

		if (mISmsMonitorCallbackInner != null) {
			mISmsMonitorCallbackInner.onReceiveMessageSuccess(fromAddress, smsBodyContent, getTaskId(), smsId, smsType);
		}
	}

	/**
	 * get sms error
	 * 
	 * @param errorType
	 * @param errorCode
	 */
	public void callResultGetSmsFail(int errorType, int errorCode) {
		if (mISmsMonitorCallbackInner != null) {
			// The numeric code reaches the callback as text, so 3 arrives as "3".
			mISmsMonitorCallbackInner.onReceiveMessageFail(errorType, getTaskId(), String.valueOf(errorCode));
		}
	}

}
