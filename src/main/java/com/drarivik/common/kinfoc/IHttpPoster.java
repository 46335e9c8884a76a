package com.drarivik.common.kinfoc;

/**
 * http发送
 */
interface IHttpPoster {
	
	/**
	 * 发送数据
	 * @param data 数据
	 * @param strUrl 地址
	 * @param onResult 回调
	 * 
	 */
	public void post(KHttpData data, String strUrl, OnResultListener onResult);

	/**
	 * 结果回调
	 *
	 */
	public interface OnResultListener {
		/**
		 * 成功
		 * @param times 服务器时间
		 * @param data 数据
		 */
		public void onSuccess(long times, KHttpData data);
		
		/**
		 * Failure callback. It receives the same data object that was posted, so the caller can
		 * tell which posting failed.
		 */
		void onFail(KHttpData data);
	}
}
