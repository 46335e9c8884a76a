/*
 * Watches the SMS content provider and turns a newer inbox message into a delayed success callback
 * through the base callback logic. registerSmsInboxMonitor records the newest inbox id as a
 * baseline, starts a HandlerThread and registers a ContentObserver. On each change, the current
 * newest id is compared with the stored one through SmsPushIdManager, and a new id is posted to
 * that thread with a 3000 ms delay, where it is looked up and reported. unregisterSmsInboxMonitor
 * removes the observer and stops the thread.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallbackInner;

public class SmsDbMonitor extends BaseSmsCallbackLogic {

	private final static String TAG = "SmsDbMonitor";

	private Context mContext = null;
	private SmsInboxMonitor mSmsInboxMonitor = null;
	private SmsDbChangeHandler mSmsDbChangeHandler = null;
	private Looper mSmsDbChangeLooper = null;
	private static SmsDbMonitor mInstance = null;

	/**
	 * create smsmonitor for singleton mode
	 * 
	 * @param context
	 * @param smsMc
	 * @return
	 */
	public static SmsDbMonitor getInstance(Context context, ISmsMonitorCallbackInner smsMc) {
		if (mInstance == null) {
			synchronized (SmsDbMonitor.class) {
				if (mInstance == null) {
					// Only the first call's context and callback are used.
					mInstance = new SmsDbMonitor(context, smsMc);
				}
			}
		}
		return mInstance;
	}

	/**
	 * smsmonitor construction function
	 * 
	 * @param context
	 * @param smsMc
	 */
	private SmsDbMonitor(Context context, ISmsMonitorCallbackInner smsMc) {
		super(context);
		this.mContext = context;
		if (smsMc != null && getSmsMonitorCallBack() == null) {
			setSmsMonitorCallBack(smsMc);
		}
	}

	/**
	 * register sms monitor
	 */
	public void registerSmsInboxMonitor() {
		if (mContext == null) {
			KSLog.error(TAG, "error: SmsDbMonitor: registerSmsInboxMonitor() mContext == null");
			return;
		}

		// This guard means a repeated register call adds no second observer or thread and only
		// logs.
		if (mSmsInboxMonitor == null) {
			// With a null handler, onChange runs on the thread that delivers the notification, not
			// on the handler thread.
			mSmsInboxMonitor = new SmsInboxMonitor(null);

			HandlerThread smsDbChangeThread = new HandlerThread("SmsDbChangeHandler");
			smsDbChangeThread.start();
			mSmsDbChangeLooper = smsDbChangeThread.getLooper();
			mSmsDbChangeHandler = new SmsDbChangeHandler(mSmsDbChangeLooper);

			// Messages already in the inbox become the baseline, so only later arrivals are
			// reported.
			long oldstMessageId = SmsUtils.findNewestInboxMsgId(mContext);
			SmsPushIdManager.getInstance().setNewPushMsgId(oldstMessageId);

			// Passing true means changes on URIs under SMS_CONTENT_URI also trigger onChange.
			mContext.getContentResolver().registerContentObserver(SmsConstantData.SMS_CONTENT_URI, true,
					mSmsInboxMonitor);
		}

		KSLog.info("tag_sms", "SmsDbMonitor: registerSmsInboxDbMonitor()");
	}

	/**
	 * unload sms monitor
	 */
	public void unregisterSmsInboxMonitor() {
		if (mContext == null) {
			KSLog.error(TAG, "error: SmsDbMonitor: unregisterSmsInboxMonitor() mContext == null");
			return;
		}

		/* SmsMonitor */
		if (mSmsInboxMonitor != null) {
			mContext.getContentResolver().unregisterContentObserver(mSmsInboxMonitor);
			mSmsInboxMonitor = null;
		}

		/* message queue and handler */
		if (mSmsDbChangeLooper != null) {
			// Quitting the looper drops messages still waiting out their delay, so an SMS noticed
			// less than 3000 ms before unregistering is never reported.
			mSmsDbChangeLooper.quit();
			mSmsDbChangeLooper = null;
		}
		mSmsDbChangeHandler = null;

		KSLog.info("tag_sms", "SmsDbMonitor: unregisterSmsInboxDbMonitor()");
	}

	/**
	 * contentObserver
	 */
	private class SmsInboxMonitor extends ContentObserver {
		public SmsInboxMonitor(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The handler is null after unregistering, so a late notification is only logged.
			if (mSmsDbChangeHandler != null) {
				long newMsgId = SmsUtils.findNewestInboxMsgId(mContext);
				// A positive comparison stores the new id as the baseline and reports nothing, and
				// zero means the newest id is unchanged; only the remaining case reaches the
				// handler.
				if (SmsPushIdManager.getInstance().compareLastId(newMsgId) > 0) {
					SmsPushIdManager.getInstance().setNewPushMsgId(newMsgId);
					KSLog.info("tag_sms", "SmsInboxMoitor: onChange()  maxInboxId change less not notify = "
							+ newMsgId);
					return;
				}

				if (SmsPushIdManager.getInstance().compareLastId(newMsgId) == 0) {
					KSLog.info("tag_sms", "SmsInboxMoitor: onChange()  maxInboxId equal not notify = " + newMsgId);
					return;
				}

				/* notify new sms msg after a delay */
				Message msg = mSmsDbChangeHandler.obtainMessage(1);
				msg.obj = newMsgId;
				mSmsDbChangeHandler.sendMessageDelayed(msg, 3000);
				KSLog.info("tag_sms", "SmsInboxMonitor: onChange()  notify maxInboxId = " + newMsgId);
			} else {
				KSLog.info("tag_sms", "error: SmsInboxMonitor onChange() dbhandler == null");
			}
		}
	}

	/**
	 * handler message queue info
	 */
	private class SmsDbChangeHandler extends Handler {
		public SmsDbChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			/* get sms msg info */
			super.handleMessage(msg);
			if (msg != null) {
				// msg.what is not checked, so every message here must carry a Long id, as the what
				// 1 messages posted by onChange do.
				long newMsgId = (Long) msg.obj;
				callResultChangeNewSms(newMsgId);
			}
		}
	}
}
