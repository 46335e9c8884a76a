/*
 * Hosts a WebView in an activity and drives it through abstract hooks. When the layout is set,
 * onContentChanged looks up the web view and a loading view by resource name. It then turns on
 * JavaScript, installs the chrome and page clients, lets the subclass add its own settings and
 * JavaScript interface, and loads the subclass's first URL. Page start, error and finish events
 * are passed on to subclass hooks. Show and hide requests for the loading view are posted through
 * a Handler and applied when its messages are handled. onDestroy detaches and destroys the
 * WebView.
 */
package com.drarivik.ksmglogin.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.ksmglogin.util.ResourceUtil;

@SuppressLint("SetJavaScriptEnabled")
public abstract class AbstractWebViewActivity extends BasicActivity {
	private WebView mWebView;
	private View mLoadingView;
	/**
	 * Tracks the loading view's visibility, so repeated show or dismiss requests change nothing
	 * after the first.
	 */
	private boolean isShowingLoadingView = false;
	/**
	 * Created in initViews, so showLoadingView and dismissLoadingView must not be called before
	 * the layout has been set.
	 */
	private UiHandler mUiHandler;

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// onContentChanged runs after setContentView, so the views can be found here; mWebView
		// must exist before the settings, the interface and the first load that follow.
		initViews();
		
		setWebViewStatus();
		setWebJavaScriptInterface();
		loadUrl(getFirstRequestUrl());
	}

	private void initViews() {
		// The id is looked up by its resource name, so the layout must contain views named
		// web_view and ks_loading_view.
		mWebView = (WebView) findViewById(ResourceUtil.getId(this, "web_view"));
		mLoadingView = findViewById(ResourceUtil.getId(this, "ks_loading_view"));
		mUiHandler = new UiHandler();
	}

	public abstract void setWebJavaScriptInterface();

	public void showLoadingView() {
		if (!isFinishing()) {
			// The change is posted as a message; isFinishing is checked again when it is handled,
			// because the activity may start finishing in between.
			mUiHandler.sendEmptyMessage(UiHandler.MSG_SHOW_LOADING_VIEW);
		}
	}
	
	private void showLoadingViewInner() {
		if (!isShowingLoadingView && !isFinishing()) {
			mLoadingView.setVisibility(View.VISIBLE);
			isShowingLoadingView = true;
		}
	}
	/**
	 * hide LoadingView
	 */
	public void dismissLoadingView() {
		// Unlike showing, dismissing is not guarded by isFinishing, because hiding the view at any
		// time does no harm.
		mUiHandler.sendEmptyMessage(UiHandler.MSG_DISMISS_LOADING_VIEW);
	}
	private void dismissLoadingViewInner() {
		if (isShowingLoadingView) {
			mLoadingView.setVisibility(View.GONE);
			isShowingLoadingView = false;
		}
	}
	/**
	 * set webviewstatus
	 */
	@SuppressWarnings("deprecation")
	private void setWebViewStatus() {
		// The defaults are applied first, so setWebViewSetting below can override any of them.
		mWebView.getSettings().setJavaScriptEnabled(true);// set able Javascript
		mWebView.setWebChromeClient(new FlexoWebChromeClient(this));//create flexowebchromeclient
		mWebView.setWebViewClient(new MyWebViewClient());//set client
		
		setWebViewSetting();
	}
	
	public abstract void setWebViewSetting();
	/**
	 * 
	 * @return WebView
	 */
	public WebView getWebView() {
		return mWebView;
	}
	/**
	 * called when a page starts loading
	 * @param view
	 * @param url
	 */
	public abstract void onStartLoadUrl(WebView view, String url);
	public abstract void onLoadUrlError(WebView view, int errorCode, String description, String failingUrl);
	public abstract void onLoadFinished(WebView view, String url);
	
	public abstract String getFirstRequestUrl();
	
	class FlexoWebChromeClient extends WebChromeClient {
		private Activity context;

		FlexoWebChromeClient(Activity context) {
			this.context = context;
		}

		//JavaScript dialog implement
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context.getParent() == null ? context : context.getParent());
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.show();
			// The JavaScript alert is released at once rather than when the dialog closes, so the
			// script keeps running while the dialog is still shown; returning true tells the
			// WebView the alert was handled.
			result.cancel();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AbstractWebViewActivity.this.onStartLoadUrl(view, url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView instead of another app; returning true
			// stops the WebView from also loading it itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the default error page with an empty page before the subclass hook runs.
			view.loadData("<html><p></p></html>", "text/html", "utf-8");
			AbstractWebViewActivity.this.onLoadUrlError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AbstractWebViewActivity.this.onLoadFinished(view, url);
		}
		
	}
	
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
	 * ran initViews.
	 */
	class UiHandler extends Handler{
		
		public static final int MSG_SHOW_LOADING_VIEW = 1;
		public static final int MSG_DISMISS_LOADING_VIEW = 2;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_LOADING_VIEW:{
				showLoadingViewInner();
				break;
			}
			case MSG_DISMISS_LOADING_VIEW:{
				dismissLoadingViewInner();
				break;
			}
			default:
				break;
			}
		}
		
	}

	public void loadUrl(String url) {
		// The WebView is null before initViews and after onDestroy, and the call is then ignored.
		if (getWebView() != null) {
			getWebView().loadUrl(url);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mWebView != null){
			// The view is removed from its parent before destroy(), so the layout no longer holds
			// a WebView that has been destroyed.
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.removeAllViews();
			// Passing true also deletes the disk cache, not only the memory cache.
			mWebView.clearCache(true);
			mWebView.destroy();
			// Clearing the field makes later loadUrl calls do nothing.
			mWebView = null;
		}
		
		// BasicActivity.onDestroy calls this again; the second call does nothing because the first
		// clears the dialog field.
		closeProgressDialog();
		super.onDestroy();
	};


}
