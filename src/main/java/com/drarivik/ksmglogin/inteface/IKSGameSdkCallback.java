package com.drarivik.ksmglogin.inteface;

/**
 * 金山游戏SDK回调接口
 */
public interface IKSGameSdkCallback {

	/**
	 * 退出游戏回调
	 */
	public void onQuitGame();

	/**
	 * 登录结果回调
	 * 
	 * @param success
	 *            登录成功与否
	 * @param uid
	 *            金山通行证uid
	 * @param passport
	 *            金山通行证
	 * @param mutk
	 *            SDK和用户SDK验证的Token 服务器和用户验证的
	 */
	public void onLoginResult(boolean success, String uid, String passport,
			String mutk);

	/**
	 * 注销回调
	 */
	public void onLogout();

	/**
	 * 充值回调接口
	 * 
	 * @param success
	 *            充值成功与否
	 */
	public void onPayResult(boolean success);

}
