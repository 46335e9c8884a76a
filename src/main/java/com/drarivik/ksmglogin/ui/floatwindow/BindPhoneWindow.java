/*
 * Shows a floating bind-phone tip whose countdown runs from 5 down to 0, one step per second, and
 * then removes the window through WindowHelper. startCountDown draws the first number, and each
 * countDown call reposts MSG_REFRESH_COUNTDOWN to UiHandler until the count falls below zero.
 * Tapping the body opens the binding view in the game's activity, and tapping close only removes
 * the window. Both clicks call resetCountDown first, so no queued tick runs afterwards.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.util.HashMap;

public class BindPhoneWindow extends LinearLayout {

	private Context mContext;
	
	 
	/**
	 * The measured size is static, so it is shared by all instances and is overwritten each time a
	 * window is built.
	 */
	public static int mViewWidth;
	public static int mViewHeight;
	
	/******************** UI *******************/
	private UiHandler mUiHandler;
	
	private View        mView;
	
	private TextView  mContentText;
	private TextView  mCountdownText;
	
	private ImageView mCloseButton;	
	
	/**
	 * Starting at 5, the window shows 5, 4, 3, 2, 1 and 0; after 0 is shown mCount becomes -1 and
	 * the window is removed, about five seconds after the start.
	 */
	private int mCount = 5;
	
	private String mCountDownText;
	
	public BindPhoneWindow(Context context) {
		super(context);
		mContext = context;
		mUiHandler = new UiHandler();
		setupViews();
	}

	
	public void  resetCountDown() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(UiHandler.MSG_REFRESH_COUNTDOWN);
			// Passing null removes every callback and message on this handler, so no tick runs
			// after a reset.
			mUiHandler.removeCallbacksAndMessages(null);
		}
		// Restores the starting value, so the next startCountDown counts from 5 again.
		mCount = 5;
	}
	
	public void startCountDown() {
		countDown();
	}
	
	private void setupViews() {
		mView = LayoutInflater.from(mContext).inflate(
			ResourceUtil.getLayoutId(mContext, "ks_bind_phone_window"), this);
		       		
		mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The size is measured once here and stored in the static fields.
		mViewWidth = mView.getMeasuredWidth();
		mViewHeight = mView.getMeasuredHeight();
		
		mContentText = (TextView) mView.findViewById(ResourceUtil.getId(mContext, "ks_cust_toast_content_text"));
		mCountdownText = (TextView) mView.findViewById(ResourceUtil.getId(mContext, "ks_cust_toast_countdown_text"));
		
		mCloseButton = (ImageView) mView.findViewById(ResourceUtil.getId(mContext, "ks_cust_toast_close"));
		
		mView.setOnClickListener(mOnClickListener);
		mCloseButton.setOnClickListener(mOnClickListener);
		
		// Suffix text that countDown appends after the current number.
		mCountDownText = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ks_cust_toast_content_text_countdown"));
	
		mContentText.setText(Html.fromHtml("<u><font color=#cd9838>" + 
        mContext.getString(ResourceUtil.getStringId(mContext, "ks_cust_toast_content_text_head")) + "</font></u>" + 
        "<font color=#888888>"+
        mContext.getString(ResourceUtil.getStringId(mContext, "ks_cust_toast_content_text_tail")) + "</font>"));
	    			
	}

	private OnClickListener mOnClickListener =  new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click anywhere on the inflated body counts as a tap on the tip, and the close
			// image is handled separately.
			if (v == mView) {
				resetCountDown();
                HashMap<String, Object> param = new HashMap<String, Object>();				
                param.put("source", String.valueOf(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID));
				param.put("resetpsw", false);
				param.put("tipsid", 3);
			    // The game context is cast to Activity, so it must be an Activity.
			    UiInstance.getInstance().activeView(ViewID.ViewID_BINDINGVIEW, param, null , (Activity)KSGameSdkManager.getInstance().getGameWorldContext());
				WindowHelper.getInstance().removeBindPhoneTipsWindow(KSGameSdkManager.getInstance().getGameWorldContext());
			}
			else if (v == mCloseButton) {
				resetCountDown();
				WindowHelper.getInstance().removeBindPhoneTipsWindow(KSGameSdkManager.getInstance().getGameWorldContext());
			}
		} 
	};
	
	private class UiHandler extends Handler {

		public static final int MSG_REFRESH_COUNTDOWN = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_COUNTDOWN: {
				countDown();
				break;
			}
			default:
				break;
			}
		}
	}
	
	private void countDown() {
		// Shows the current number before decrementing, so 0 is displayed once before the window
		// is removed.
		mCountdownText.setText(mCount + mCountDownText);
		mCount--;
		
		if (mCount < 0) {
			WindowHelper.getInstance().removeBindPhoneTipsWindow(KSGameSdkManager.getInstance().getGameWorldContext());					
			return;
		}
		
		// Schedules the next tick 1000 ms later on the same handler.
		mUiHandler.sendEmptyMessageDelayed(UiHandler.MSG_REFRESH_COUNTDOWN, 1 * 1000);
	}
	

}
