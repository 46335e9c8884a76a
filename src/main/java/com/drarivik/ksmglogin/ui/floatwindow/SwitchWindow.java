/*
 * Inflates the floating switch-account button, publishes its measured size in static fields for
 * WindowHelper.showSwitchWindow, reports the view once, and logs the user out through the SDK
 * manager when tapped.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

public class SwitchWindow extends LinearLayout {

	/**
	 * Static so WindowHelper can size the window params; each new instance overwrites both values.
	 */
	public static int mViewWidth;
	public static int mViewHeight;
	// 是否点击过切换账号按钮
	public boolean isClicked;

	public SwitchWindow(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(
				ResourceUtil.getLayoutId(context, "ks_window_switch"), this);

		v.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mViewWidth = v.getMeasuredWidth();
		mViewHeight = v.getMeasuredHeight();

		final View switchBtn = v.findViewById(ResourceUtil.getId(context,
				"switch_window_btn"));
		
		// The view is reported under the binding id when not official and under the normal id
		// otherwise, while the click below always reports the normal id.
		if(!Constant.ISOFFICIAL){
			KInfocHelper
			.reportTabShow(Constant.VIEW_WINDOW_SWITCH_BINDING_ID);
		}else{
		KInfocHelper
				.reportTabShow(Constant.VIEW_WINDOW_SWITCH_NORMAL_ID);
		}
		switchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before logout runs, so a holder of this window can later tell the button was
				// used.
				isClicked = true;
				KInfocHelper
						.reportButtonSuccess(
								Constant.VIEW_WINDOW_SWITCH_NORMAL_ID,
								Constant.VIEW_PAGE_SWITCH_NORMALBTN_ID,
								Constant.STATE_SUCCESS, 0);
				KSGameSdkManager.getInstance().logout(context);
			}
		});
	}

}
