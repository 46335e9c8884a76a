/*
 * Shows a quit dialog with a forum button, an optional banner image or description text taken from
 * the parameter map supplied by the base activity, and a quit button that tells the SDK manager to
 * quit. onCreate makes the window transparent, builds and wires the view, then reports the show
 * event. Each click target (banner, forum button, quit button, title-bar close icon) reports its
 * own state through KInfocHelper before acting. A banner image requested in configView returns
 * through onImageLoaded, and onDestroy releases the image by the same banner_img key.
 */
package com.drarivik.ksmglogin.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.common.activity.BaseUnCancelAbleDialogActivity;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.view.TitlebarView;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.util.HashMap;

/**
 * 
 * @ClassName: LogoutActivity
 * @Description: 登出的界面
 */
public class LogoutActivity extends BaseUnCancelAbleDialogActivity implements
		View.OnClickListener, ImageManager.IImageRequestListener {
	private HashMap<String, Object> viewParam = null;
	private ImageView mBannerImage = null;
	private TextView mDescriptionText = null;
	private Button mLeftButton = null;
	private Button mRightButton = null;
	private TitlebarView titlebarView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Clears the default window background so only the inflated layout is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		// The local copy can be null when the base provides no map, so configView, onClick and
		// recycle each test it before reading keys.
		viewParam = (HashMap<String, Object>) super.viewParam;
		setLogoutView();
		KInfocHelper.reportSource(Constant.LOGOUT_ACTIVEID, AccountFileLocalManager.userType, Constant.STATE_LOGOUT_SHOW, "");
	}

	private void setLogoutView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewEntry = inflater.inflate(ResourceUtil.getLayoutId(this, "ks_quit_layout"), null);
		setContentView(viewEntry);
		
		titlebarView = (TitlebarView) findViewById(ResourceUtil.getId(this, "titlebar_view"));
		titlebarView.initView();
		
		// textString labels both the title and the quit button, so changing ks_cm_quit_game
		// changes both.
		String textString = (String) this.getResources().getText(ResourceUtil.getStringId(this, "ks_cm_quit_game"));
		titlebarView.setTitletext(textString);
		
		// INVISIBLE rather than GONE keeps the left image's space, so the title keeps its
		// position.
		titlebarView.setLeftImageVisibility(View.INVISIBLE);
		titlebarView.setRightImageOnClickListener(mOnCloseClickListener);

		mBannerImage = (ImageView) findViewById(ResourceUtil.getId(this, "ks_image"));
		mDescriptionText = (TextView) findViewById(ResourceUtil.getId(this, "ks_description"));
		mLeftButton = (Button) findViewById(ResourceUtil.getId(this, "ks_btn_goto_broswer"));
		mRightButton = (Button) findViewById(ResourceUtil.getId(this, "ks_btn_quit"));

		// Default label for the forum button; configView replaces it when btn_text is non-empty.
		String text = (String) this.getResources().getText(ResourceUtil.getStringId(this, "ks_cm_enter_bbs"));
		mBannerImage.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
		mLeftButton.setText(text);
		mRightButton.setOnClickListener(this);
		mRightButton.setText(textString);
		// configView writes to the widgets looked up above, so it has to run after those
		// findViewById calls.
		configView();
	}

	private void configView() {
		if (viewParam != null) {
			String url = (String) viewParam.get("banner_img");
			String text = (String) viewParam.get("banner_text");
			// banner_img takes priority over banner_text: when both are set, only the image is
			// shown and the text view is hidden. When neither is set, both views keep the
			// visibility the layout gives them.
			if (!TextUtils.isEmpty(url)) {
				mBannerImage.setVisibility(View.VISIBLE);
				mDescriptionText.setVisibility(View.GONE);
				ImageManager.getInstance().request(url, this);
			} else if (!TextUtils.isEmpty(text)) {
				mBannerImage.setVisibility(View.GONE);
				mDescriptionText.setVisibility(View.VISIBLE);
				mDescriptionText.setText(text);
			}
			// btn_text changes only the label; the address the button opens is read from btn_url
			// at click time.
			String bttext = (String) viewParam.get("btn_text");
			if (!TextUtils.isEmpty(bttext)) {
				mLeftButton.setText(bttext);
			}
		}
	}
	
	/**
	 * The close icon only finishes the activity and reports STATE_LOGOUT_CLOSE. Unlike the quit button, it never
	 * calls notifyQuit.
	 */
	private View.OnClickListener mOnCloseClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			KInfocHelper.reportSource(Constant.LOGOUT_ACTIVEID, AccountFileLocalManager.userType, Constant.STATE_LOGOUT_CLOSE, "");
			finish();
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v == mLeftButton) {
			String bturl = "http://bbs.forum.example/";
			int state = Constant.STATE_LEFT_DEFAULT;
			// A non-empty btn_url replaces the default address and changes the reported state from
			// STATE_LEFT_DEFAULT to STATE_LEFT_CLOUD.
			if (viewParam != null) {
				String url = (String) viewParam.get("btn_url");
				if (!TextUtils.isEmpty(url)) {
					bturl = url;
					state = Constant.STATE_LEFT_CLOUD;
				}
			}
			KInfocHelper.reportSource(Constant.LOGOUT_ACTIVEID, AccountFileLocalManager.userType, state, "");
			// An implicit ACTION_VIEW intent lets the system choose a handler for the address;
			// startActivity throws ActivityNotFoundException when no handler exists.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(bturl));
			startActivity(intent);
		} else if (v == mBannerImage) {
			String url = "http://bbs.forum.example/";
			int state = Constant.STATE_BANNER_DEFAULT;
			// For the banner, a non-empty banner_url changes the reported state from default to cloud.
			if (viewParam != null) {
				String nurl = (String) viewParam.get("banner_url");
				if (!TextUtils.isEmpty(nurl)) {
					url = nurl;
					state = Constant.STATE_BANNER_CLOUD;
				}
			}
			KInfocHelper.reportSource(Constant.LOGOUT_ACTIVEID, AccountFileLocalManager.userType, state, "");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else if (v == mRightButton) {
			// Only this button reports STATE_RIGHT_DEFAULT and tells the SDK to quit, after finishing the activity.
			KInfocHelper.reportSource(Constant.LOGOUT_ACTIVEID, AccountFileLocalManager.userType, Constant.STATE_RIGHT_DEFAULT, "");
			finish();
			KSGameSdkManager.getInstance().notifyQuit();
		}
	}

	@Override
	public void onImageLoaded(String url, final Bitmap bitmap) {
		// viewParam is not null-checked here because the image request is only issued from
		// configView when viewParam is non-null. The loaded url only has to match the end of
		// banner_img. ImageManager calls back from its worker thread, so the banner is set on the
		// UI thread.
		String mineurl = (String) viewParam.get("banner_img");
		// A callback whose url is not a suffix of banner_img is ignored, as is any callback when
		// banner_img is empty, so an image for another request is not put on this banner.
		if (!TextUtils.isEmpty(mineurl) && mineurl.endsWith(url)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBannerImage.setImageBitmap(bitmap);
				}
			});
		}
	}

	private void recycle() {
		if (viewParam != null) {
			String mineurl = (String) viewParam.get("banner_img");
			if (!TextUtils.isEmpty(mineurl)) {
				// Releases the image under the same banner_img value that configView passed to
				// request, so the two calls must keep using the same key.
				ImageManager.getInstance().recycle(mineurl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the banner image is released only after the base class
		// has finished tearing down.
		recycle();
	}
}
