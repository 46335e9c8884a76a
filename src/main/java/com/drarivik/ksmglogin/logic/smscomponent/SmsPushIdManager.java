/*
 * Singleton holding the last seen inbox message ID. compareLastId returns the sign of stored minus
 * new, for example stored 10 and new 12 gives -1.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

/**
 * 记录收件箱最新短信的ID
 */
public class SmsPushIdManager {
	private static SmsPushIdManager mInstance = null;
	private long mLastPushMsgId = 0;

	public static synchronized SmsPushIdManager getInstance() {
		if (mInstance == null) {
			mInstance = new SmsPushIdManager();
		}
		return mInstance;
	}

	public synchronized void setNewPushMsgId(long msgId) {
		mLastPushMsgId = msgId;
	}

	/**
	 * 大于0：最新ID变小(短信被删除)；等于0：没有变化；小于0：有新短信
	 */
	public synchronized int compareLastId(long newMsgId) {
		return Long.signum(mLastPushMsgId - newMsgId);
	}
}
