/*
 * Content provider URIs for the system SMS and MMS stores, their inboxes, thread ID lookup and
 * conversations, parsed once when the class loads.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.net.Uri;

/**
 * 短信、彩信库的地址
 */
public class SmsConstantData {
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri SMS_INBOX_CONTENT_URI = Uri.parse("content://sms/inbox");
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	public static final Uri MMS_INBOX_CONTENT_URI = Uri.parse("content://mms/inbox");
	public static final Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");
	public static final Uri CONVERSATION_CONTENT_URI = Uri.parse("content://mms-sms/conversations");
}
