/*
 * Callback contract for account requests: onResult receives the finished response and
 * onStateChange receives progress, both tagged with view and action ids.
 */
package com.drarivik.ksmglogin.logic.manager;

import com.drarivik.ksmglogin.framework.net.Response;

public interface HttpDataListener {
	int STATE_START = 0;
	int STATE_SEND_IN_PROGRESS = 1;
	int STATE_RECV_IN_PROGRESS = 2;
	int STATE_FINISH = 3;

	void onResult(int viewId, int id, Response result);
	void onStateChange(int viewId, int flag, int id, long progressData, long totalData);
}
