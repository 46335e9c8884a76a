/*
 * A dialog-style activity that can't be closed by tapping outside it or by pressing back. From API
 * 11 on it uses setFinishOnTouchOutside(false); on older versions it sets window flags instead.
 */
package com.drarivik.ksmglogin.common.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * 不可以点击空白区域关闭的Dialog界面;支持版本如下
 *  3.0及以上直接设置属性即可
 *        Dialog可以屏蔽掉ｂａｃｋ关闭ｄｉａｌｏｇ的需求
 */
public class BaseUnCancelAbleDialogActivity extends BasicActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setUnCancelAble();
		}else{
			// FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it, and
			// FLAG_WATCH_OUTSIDE_TOUCH reports them to this window as ACTION_OUTSIDE.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		// The window setup runs before super.onCreate, which also changes the window.
		super.onCreate(savedInstanceState);
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setUnCancelAble() {
		setFinishOnTouchOutside(false);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode)  {
			// 不处理引用层关闭  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
