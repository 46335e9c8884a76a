package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.drarivik.ksmglogin.common.log.KSLog;

import java.util.ArrayList;

/**
 * Queues intents and handles them one at a time on a single WorkThread, holding a partial wake
 * lock while the queue drains.
 */
public abstract class BaseSmsService extends BaseSmsCallbackLogic {
	/* phone power wakelock */
	protected PowerManager.WakeLock mWakeLock;
	protected Context mContext = null;
	private String mSubClassName = null;
	protected WorkThread mThread = null;
	protected ArrayList<Intent> mMsgList = new ArrayList<Intent>();

	public BaseSmsService(Context context, String subClassName) {
		super(context);
		this.mContext = context;
		mSubClassName = subClassName;
	}

	/**
	 * deal intent msg
	 * 
	 * @param msg
	 */
	protected abstract void dealIntent(Intent msg);

	/**
	 * add one intent msg into mMsgList and start the work thread if it is not running
	 * 
	 * @param intent
	 * @return
	 */
	public int addOneIntent(Intent intent) {
		synchronized (mMsgList) {
			mMsgList.add(intent);
			// The worker decides to stop under this same lock. An intent added as it stops
			// therefore either keeps it looping or starts a new thread.
			if (mThread == null || !mThread.isRunning()) {
				mThread = new WorkThread();
				mThread.start();
			}
		}
		return 0;
	}

	/**
	 * acquire the wake lock
	 * 
	 * @param context
	 */
	public void beginOneIntent(Context context) {
		// Without a subclass name no wake lock is taken.
		if (mSubClassName == null) {
			return;
		}

		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mSubClassName);
			// Not reference counted, so one release ends the lock however many times the loop
			// acquired it.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
		KSLog.info("tag_sms", mSubClassName + "beginOneIntent()");
	}

	/**
	 * release the wake lock
	 */
	public void doFinish() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
			KSLog.info("tag_sms", "doFinish() " + (mSubClassName == null ? "null" : mSubClassName));
		} else {
			KSLog.info("tag_sms", "doFinish() mStartingService == null");
		}
	}

	/**
	 * work thread
	 */
	protected class WorkThread extends Thread {
		/**
		 * is running sign
		 */
		private boolean mIsRunning = true;

		/**
		 * get is running
		 * 
		 * @return
		 */
		public boolean isRunning() {
			return mIsRunning;
		}

		@Override
		public void run() {
			while (mIsRunning) {
				/* sms msg */
				Intent toDoMsg = null;
				synchronized (mMsgList) {
					/* get sms info */
					if (mMsgList.size() > 0) {
						toDoMsg = mMsgList.get(0);
						mMsgList.remove(0);
					}

					/* powerlock */
					beginOneIntent(mContext);
				}

				/* deal sms info */
				if (toDoMsg != null) {
					dealIntent(toDoMsg);
				}

				synchronized (mMsgList) {
					/* has deal msg */
					if (mMsgList.size() <= 0) {
						doFinish();
						mIsRunning = false;
					}
				}
			}
		}

	}
}
