/*
 * Shows a status message with a check or cross icon as a custom toast near the top of the screen.
 * The constructor inflates one LoadingStateView with its progress bar hidden. show and showError
 * build a single Toast around that view on first use, then only swap the icon and text, so later
 * messages reuse it. dismiss cancels the toast only if one was built.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ksmglogin.ui.view.LoadingStateView;
import com.drarivik.ksmglogin.util.ResourceUtil;

public class WindowsMessageToast {
	private Context mContext;
	private Toast mToast;
	private LayoutInflater mInflater;
	private LoadingStateView mView;

	public WindowsMessageToast(Context context) {
		mContext = context;
		setupViews();
	}

	public void show(String msg) {
		if (mToast == null) {
			mToast = new Toast(mContext);
			// Anchored top-center, 40 pixels down, and shown for the long duration.
			mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setView(mView);
		}
		mView.setStateImage(ResourceUtil.getDrawableId(mContext, "ks_ic_right"));
		mView.SetLoadingText(msg);
		mToast.show();
	}
	
	public void showError(String msg) {
		if (mToast == null) {
			mToast = new Toast(mContext);
			mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setView(mView);
		}
		mView.setStateImage(ResourceUtil.getDrawableId(mContext, "ks_ic_cross"));
		mView.SetLoadingText(msg);
		mToast.show();
	}
	
	public void dismiss() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	private void setupViews() {
		// An Activity's own inflater is used when available; any other context falls back to the
		// system inflater service.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			mInflater = activity.getLayoutInflater();
		} else {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mView = (LoadingStateView) mInflater.inflate(ResourceUtil.getLayoutId(mContext, "ks_loading_view"), null);
		mView.initView();
		mView.setViewVisibility(View.VISIBLE);
		mView.setStateImageViewVisible(View.VISIBLE);
		mView.setProgressBarVisible(View.GONE);
	}

}
