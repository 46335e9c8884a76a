/*
 * Shows the game forum in a WebView. getFirstRequestUrl supplies a signed forum url built from the
 * supplier id, the time in seconds, the encoded token and uid, and the game id. The loading dialog
 * follows each page load from its start until it finishes or fails. Back goes through the WebView
 * history before falling back to the default key handling, and the forum_back view closes the
 * activity directly.
 */
package com.drarivik.ksmglogin.ui.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.drarivik.ksmglogin.common.activity.AbstractWebViewActivity;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class ForumActivity extends AbstractWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews has to follow this line because it looks up forum_back in this layout.
		setContentView(ResourceUtil.getLayoutId(this, "ks_forum"));
		setupViews();
	}

	/**
	 * Builds the signed url of the game forum.
	 * 
	 * @return
	 */
	private String constructUrl() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		StringBuilder url = new StringBuilder();
		url.append("https://m.wan.example/bbs/game?");
		hm.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
		// Seconds as a string, so 1700000000123 ms gives "1700000000".
		hm.put("time", System.currentTimeMillis() / 1000 + "");
		hm.put("mutk", URLEncoder.encode(Constant.UTK));
		hm.put("uid", URLEncoder.encode(Constant.UID));
		hm.put("gid", CpInfoManager.getInstance().getGid());
		// The sign covers all five other entries, gid included, and is then added itself.
		hm.put("sign", SystemUtils.getSign(hm));
		url.append(SystemUtils.formatData(hm));
		return url.toString();
	}

	private void setupViews() {
		findViewById(ResourceUtil.getId(this, "forum_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForumActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only while there is history to go back to; otherwise the superclass
		// handles the key.
		if (KeyEvent.KEYCODE_BACK == keyCode && getWebView().canGoBack()) {
			getWebView().goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setWebJavaScriptInterface() {

	}

	@Override
	public void setWebViewSetting() {

	}

	@Override
	public void onStartLoadUrl(WebView view, String url) {
		showLoadingView();
	}

	@Override
	public void onLoadUrlError(WebView view, int errorCode, String description, String failingUrl) {
		dismissLoadingView();
	}

	@Override
	public void onLoadFinished(WebView view, String url) {
		dismissLoadingView();
	}

	@Override
	public String getFirstRequestUrl() {
		return constructUrl();
	}
}
