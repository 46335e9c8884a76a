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

/**
 * Subclasses supply the first URL, the JavaScript bridge, the settings and the load callbacks. The
 * content view must contain "web_view" and "ks_loading_view".
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class AbstractWebViewActivity extends BasicActivity {
	private WebView mWebView;
	private View mLoadingView;
	
	/**自定义Handler，用于消息分发*/
	private UiHandler mUiHandler;
	
	/**记录加载框是否显示*/
	private boolean isShowingLoadingView = false;
	
	/**
	 * Runs on every setContentView, and each run repeats the whole setup and reloads the first
	 * URL.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		initViews();
		// The settings and bridge are applied before loadUrl, so the first page already sees them.
		setWebViewStatus();
		setWebJavaScriptInterface();
		
		//获取请求地址，加载页面
		loadUrl(getFirstRequestUrl());
	}
	
	private void initViews(){
		mWebView = (WebView) findViewById(ResourceUtil.getId(this, "web_view"));
		mLoadingView = findViewById(ResourceUtil.getId(this, "ks_loading_view"));
		
		mUiHandler = new UiHandler();
	}

	/**
	 * 在页面中，提供供JavaScript与Android通信的接口
	 */
	public abstract void setWebJavaScriptInterface();
	
	/**
	 * 统一显示加载框
	 */
	public void showLoadingView(){
		// UiHandler is created on the UI thread in initViews. Posting through it lets callers on
		// other threads change the view.
		if(!isFinishing()){
			mUiHandler.sendEmptyMessage(UiHandler.MSG_SHOW_LOADING_VIEW);
		}
	}
	
	private void showLoadingViewInner(){
		// Repeated shows are no-ops, and a single dismiss hides the view however many shows came
		// before.
		if(!isShowingLoadingView && !isFinishing()){
			mLoadingView.setVisibility(View.VISIBLE);
			isShowingLoadingView = true;
		}
	}
	
	/**
	 * 统一隐藏加载框
	 */
	public void dismissLoadingView(){
		// There is no isFinishing check here, so hiding still happens while the activity finishes.
		mUiHandler.sendEmptyMessage(UiHandler.MSG_DISMISS_LOADING_VIEW);
	}
	
	private void dismissLoadingViewInner(){
		if(isShowingLoadingView){
			mLoadingView.setVisibility(View.GONE);
			isShowingLoadingView = false;
		}
	}

	private void setWebViewStatus(){
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new FlexoWebChromeClient(this));
		mWebView.setWebViewClient(new MyWebViewClient());
		// Runs after the default clients are set, so a subclass can replace them.
		setWebViewSetting();
	}

	/**
	 * 设置WebView的状态
	 */
	public abstract void setWebViewSetting();
	
	/**
	 * 返回WebView
	 */
	public WebView getWebView(){
		return mWebView;
	}

	public abstract void onStartLoadUrl(WebView view, String url);
	public abstract void onLoadUrlError(WebView view,int errorCode, String description, String failingUrl);
	public abstract void onLoadFinished(WebView view, String url);
	public abstract String getFirstRequestUrl();
	
	class FlexoWebChromeClient extends WebChromeClient{
		private Activity context;
		
		FlexoWebChromeClient(Activity paramFragmentActivity) {
			this.context = paramFragmentActivity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// When this activity is embedded as a child, the dialog is built on its parent
			// activity.
			AlertDialog.Builder dialog = new AlertDialog.Builder(context.getParent() == null ? context : context.getParent());
			dialog.setTitle("提示");
			dialog.setMessage(message);
			dialog.show();
			
			// The alert is cancelled at once, so page script continues without waiting for the
			// dialog to close.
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
	
	class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AbstractWebViewActivity.this.onStartLoadUrl(view, url);
			
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation stays in this WebView. Returning true stops the framework from also
			// handling it.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the error page with a blank page before the subclass callback runs.
			view.loadData("<html><p></p></html>", "text/html", "utf-8");
			AbstractWebViewActivity.this.onLoadUrlError(view,errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AbstractWebViewActivity.this.onLoadFinished(view, url);
		}
	}
	
	class UiHandler extends Handler{
		public static final int MSG_SHOW_LOADING_VIEW = 0x01;
		public static final int MSG_DISMISS_LOADING_VIEW = 0x02;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case MSG_SHOW_LOADING_VIEW:{
				showLoadingViewInner();
				break;
			}
			case MSG_DISMISS_LOADING_VIEW:{
				dismissLoadingViewInner();
				break;
			}
			}
		}
	}

	public void loadUrl(String msg) {
		// mWebView is null after onDestroy, so late loads are ignored.
		if(getWebView() == null)return ;
		getWebView().loadUrl(msg);
	}
	
	/**
	 * The WebView is detached from its parent before destroy(), then nulled so getWebView returns
	 * null.
	 */
	@Override protected void onDestroy() {
		if (mWebView != null) {
			ViewGroup localViewGroup = (ViewGroup)mWebView.getParent();
			if (localViewGroup != null) {
				localViewGroup.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.clearCache(true);
			mWebView.destroy();
			mWebView = null;
		}
		closeProgressDialog();
		super.onDestroy();
	}

}
