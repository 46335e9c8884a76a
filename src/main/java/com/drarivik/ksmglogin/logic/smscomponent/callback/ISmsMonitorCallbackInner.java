/*
 * Implemented by SmsMonitorOpeartor, which filters these raw reports before passing them on to
 * ISmsMonitorCallBack.
 */
package com.drarivik.ksmglogin.logic.smscomponent.callback;

/**
 * 短信来源(广播、短信库变化)回调给监控器的接口
 */
public interface ISmsMonitorCallbackInner {
	void onReceiveMessageSuccess(String fromAddress, String smsBody, int taskId, long smsId, int smsType);

	void onReceiveMessageFail(int errorType, int taskId, String errorCode);
}
