package com.drarivik.ksmglogin.logic.smscomponent.callback;

/**
 * 短信监控结果回调给界面的接口
 */
public interface ISmsMonitorCallBack {
	/** @param sms 短信内容 */
	void onReceiveMessageSuccess(String sms);

	/** @param reason 错误码 */
	void onReceiveMessageFail(String reason);
}
