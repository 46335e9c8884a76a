/*
 * Singleton that joins two message sources, an SMS_RECEIVED broadcast receiver and an inbox
 * database monitor, both of which call back into it. Only messages whose sender ends with a
 * configured provider number reach the UI callback, and a set of IDs drops a second report of the
 * same message from the other source. init registers both sources once, and destory removes them
 * along with the callback.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.Context;
import android.content.IntentFilter;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallBack;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallbackInner;

import java.util.HashSet;

/**
 * 短信监控：同时监听收短信广播和收件箱变化，只把服务商号码发来的短信交给界面，每条只报一次
 */
public class SmsMonitorOpeartor implements ISmsMonitorCallbackInner {
	private static final String TAG = "SmsMonitorOpeartor";
	private static SmsMonitorOpeartor mInstance = null;

	private Context mContext = null;
	private ISmsMonitorCallBack mCallBack = null;
	private SmsMonitorReceiver mReceiver = null;
	private String[] mProviderPhoneNumber = new String[0];
	private HashSet<Long> mReportedIds = new HashSet<Long>();

	public static synchronized SmsMonitorOpeartor getInstance() {
		if (mInstance == null) {
			mInstance = new SmsMonitorOpeartor();
		}
		return mInstance;
	}

	public synchronized void init(Context context, ISmsMonitorCallBack callBack) {
		mCallBack = callBack;
		// Later init calls only replace the callback, and the receiver and context from the first
		// call stay.
		if (mReceiver == null) {
			mContext = context;
			mReceiver = new SmsMonitorReceiver(context, this);
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// One below the system-high priority, so this receiver runs ahead of ordinary ones.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			context.registerReceiver(mReceiver, filter);
			SmsDbMonitor.getInstance(context, this).registerSmsInboxMonitor();
		}
	}

	public synchronized void setProviderPhoneNumber(String[] phoneNumber) {
		mProviderPhoneNumber = phoneNumber;
	}

	public synchronized void destory() {
		if (mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				KSLog.error(TAG, "destory:" + e.getMessage());
			}
			SmsDbMonitor.getInstance(mContext, this).unregisterSmsInboxMonitor();
			mReceiver = null;
			mContext = null;
		}
		mCallBack = null;
	}

	private boolean isProviderNumber(String fromAddress) {
		for (String number : mProviderPhoneNumber) {
			// This is a suffix match, so "12345" matches "+8612345". Empty entries are skipped
			// because they would match every sender.
			if (number.length() > 0 && fromAddress.endsWith(number)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized void onReceiveMessageSuccess(String fromAddress, String smsBody, int taskId,
			long smsId, int smsType) {
		// add returns false for an ID already in the set, so the second source reporting the same
		// smsId is ignored. The set is not cleared by destory.
		if (mCallBack == null || !isProviderNumber(fromAddress) || !mReportedIds.add(smsId)) {
			return;
		}
		mCallBack.onReceiveMessageSuccess(smsBody);
	}

	@Override
	public synchronized void onReceiveMessageFail(int errorType, int taskId, String errorCode) {
		if (mCallBack != null) {
			mCallBack.onReceiveMessageFail(errorCode);
		}
	}
}
