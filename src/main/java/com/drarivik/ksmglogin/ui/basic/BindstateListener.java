/*
 * A callback that receives the phone-binding state as an int.
 */
package com.drarivik.ksmglogin.ui.basic;

/**
 * 手机绑定状态监听，state为服务器返回的bind_mb：0未绑定，1已绑定
 */
public interface BindstateListener {
	void onBindingState(int state);
}
