package com.drarivik.ksmglogin.framework.net;

/**
 * Listener calls arrive from onPostExecute, onCancelled and the progress and start hooks. None
 * arrive for sendSyn.
 */
public interface HttpNetListener {

	// 网络请求监听器
	// 请求开始时发送回调
	public static final int STATE_START = 0;
	// 正在发送数据的回调
	public static final int STATE_SEND_IN_PROGRESS = 1;
	// 正在接受数据的回调
	public static final int STATE_RECV_IN_PROGRESS = 2;
	// 请求结束时的回调
	public static final int STATE_FINISH = 3;

	public void onStateChange(int dataState, int sequenceId, long inProgressData, long total);

	/**
	 * @param sequenceId
	 *            发送请求的ID
	 * @param response
	 *            ,返回的Response对象
	 */
	public void onResult(int sequenceId, Response response);


}
