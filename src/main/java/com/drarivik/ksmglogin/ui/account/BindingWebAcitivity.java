/*
 * Hosts the phone-binding web page in a WebView and links it to native code. The page calls the
 * jsInterface methods, which record the js callback name, gather data or start the SMS monitor,
 * and post a Message to UiInstance. handleMessage then turns that Message into a javascript: call
 * back into the page through sendDataTojs. Verification input arrives from the SMS monitor
 * callbacks or from the keyboard view through onActivityResult, and both end as SEND_* messages.
 * getFirstRequestUrl shows the loading dialog and arms a 30 second TimeOutHandler, which closes
 * the page unless onFinishLoading has cleared isTimeOut first.
 */
package com.drarivik.ksmglogin.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarivik.common.kinfoc.KInfocCommon;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.activity.AbstractWebViewActivity;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.logic.smscomponent.SmsMonitorOpeartor;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallBack;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.account.entity.KSCustInputEntity;
import com.drarivik.ksmglogin.ui.floatwindow.WindowHelper;
import com.drarivik.ksmglogin.util.DialogUtil;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingWebAcitivity extends AbstractWebViewActivity implements ISmsMonitorCallBack,
		UiInstance.OnHandlerListener {

	private final String TAG = "BindingWebAcitivity";

	/**
	 * Name of the js function that receives the next data sent to the page
	 */
	private static String current_funtion_name = null;

	/**
	 * What codes of the Messages posted to UiInstance and dispatched in handleMessage; the three
	 * SEND_* codes carry a JSON string in obj that goes unchanged to the current js function.
	 */
	private final int SEND_PHONE_NUM = 10;
	private final int SEND_PUBLIC_DATA = 11;
	private final int SEND_SECURITY_DATA = 12;
	private final int MSG_CLOSE_MENU_WINDOW_AND_SHOW_LOGO = 13;
	private final int MSG_SHOW_TOAST = 14;
	private Message mMsg;
	private String mSource;
	private boolean isOpenSetPassword;
	private Dialog mLoadingDialog;
	private TimeOutHandler mTimeOutHandler;
	private boolean isInputText;
	/**
	 * Taken from the view param. Values 1, 2 and 3 choose the path id that bindingCallback gives
	 * AccountFileLocalManager, and any other value leaves the path as it is.
	 */
	private int tipsid = 0;

	/**
	 * Last non-empty vercode and password values returned by the keyboard view; an empty field
	 * never overwrites them.
	 */
	private String mSecurityCode;
	private String mNewPassword;
	// Sender numbers of the verification SMS
	private String[] mPhoneNumber = { "106900000000" };

	/**
	 * Stays true until the page calls onFinishLoading, and TimeOutHandler closes the activity only
	 * while it is true.
	 */
	private boolean isTimeOut = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made transparent so that, together with the transparent WebView background set in
		// setWebViewSetting, the page is drawn over whatever lies behind this activity.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		// initParams also creates mTimeOutHandler, which getFirstRequestUrl and onDestroy use.
		initParams();
		initView();
		KInfocHelper.reportTabShow(Constant.VIEW_PAGE_BINDING_ID);
		KSLog.debug(TAG,"BindingWebAcitivity oncreate!");
	}
	
	private void initParams() {
		// viewParam comes from the base class. A missing key keeps the field default (source null,
		// resetpsw false, tipsid 0), and a value of another type throws ClassCastException.
		HashMap<String, Object> param = (HashMap<String, Object>) viewParam;
		if (param != null) {
			mSource = (String) param.get("source");
			if (param.containsKey("source")) {
				mSource = (String) param.get("source");
			}
			if (param.containsKey("resetpsw")) {
				isOpenSetPassword = (Boolean) param.get("resetpsw");
			}
			if (param.containsKey("tipsid")) {
				tipsid = (Integer) param.get("tipsid");
			}
		}
		mTimeOutHandler = new TimeOutHandler();
	}
	
	private void initView() {
		mLoadingDialog = DialogUtil.getLoadingDlg(this);
		setContentView(ResourceUtil.getLayoutId(this, "ks_bindingweb"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so the keyboard view can be opened again after coming back to this page.
		isInputText = false;
	}

	/**
	 * Builds the signed url of the phone binding page.
	 * 
	 * @param isModifyPwd
	 *            whether the page also lets the user set a password
	 */
	private String constructBindPhoneRequestUrl(boolean isModifyPwd) {
		String url = "";
		// In milliseconds; the time parameter is sent in seconds, so 1700000000123 becomes
		// 1700000000.
		long time = System.currentTimeMillis();
		String supplierId = CpInfoManager.getInstance().getSupplierId();
		String utk = Constant.UTK;
		String type = "mobile";
		String uid = Constant.UID;
		String passPort = Constant.PASSPORT;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("supplier_id", supplierId);
		params.put("passport", URLEncoder.encode(passPort));
		params.put("time", URLEncoder.encode(String.valueOf(time / 1000)));
		params.put("mutk", URLEncoder.encode(utk));
		params.put("uid", URLEncoder.encode(uid));
		params.put("ispwd", isModifyPwd ? 1 : 0);
		// The sign covers only the entries put so far, so order matters: ispwd is signed, while
		// type is added afterwards and is left out of the signed set.
		params.put("sign", SystemUtils.getSign(params));
		params.put("type", URLEncoder.encode(type));
		// formatData turns the whole map, sign and type included, into the query string.
		url = "https://m.wan.example/user/bind2?" + SystemUtils.formatData(params);
		return url;
	}

	@Override
	protected void onDestroy() {
		// Stops SMS monitoring and removes a queued timeout, so finish is not called on this
		// activity after it is destroyed.
		SmsMonitorOpeartor.getInstance().destory();
		mTimeOutHandler.removeCallbacksAndMessages(null);
		dismissLoadingView();
		super.onDestroy();
	}

	public class JavascriptBindingInterface {
		private Context context;

		public JavascriptBindingInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getInfocPublicData(String funtionName) {
			current_funtion_name = funtionName;
			JSONObject alldata = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject publicinfo = new JSONObject();
			JSONObject userinfo = new JSONObject();
			try {
				publicinfo.put("uuid", KInfocCommon.getUUID(BindingWebAcitivity.this));
				publicinfo.put("imsi", KInfocHelper.getIMSI(BindingWebAcitivity.this));
				publicinfo.put("hid", Constant.HID);
				publicinfo.put("source", mSource);
				publicinfo.put("net", String.valueOf(NetWorkConnectUtil.getNetworkState(BindingWebAcitivity.this)));
				userinfo.put("passport", Constant.PASSPORT);
				userinfo.put("mutk", Constant.UTK);
				data.put("publicinfo", publicinfo);
				data.put("userinfo", userinfo);
				alldata.put("data", data);
				Message msg = new Message();
				msg.what = SEND_PUBLIC_DATA;
				msg.obj = alldata.toString();
				UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void startKeyboard(String data, String funtionName) {
			current_funtion_name = funtionName;
			DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
			// True when width is less than height; a square screen counts as landscape.
			Boolean isPortrait = dm.widthPixels < dm.heightPixels;
			// The keyboard view opens only in landscape, and isInputText stops a second call from
			// opening another one until onResume or onActivityResult clears it.
			if (!isPortrait && !isInputText) {
				isInputText = true;
				KSLog.debug(TAG, "startKeyboard data :" + data + " funtionName:" + funtionName);
				Map<String, String> param = new HashMap<String, String>();
				param.put("data", data);
				// Opens the custom input view, its result comes back with Constant.REQUEST_CODE
				UiInstance.getInstance().activeViewForResult(ViewID.ViewID_KEYBOARDVIEW, param, null,
						Constant.REQUEST_CODE, BindingWebAcitivity.this);
			}
		}

		@JavascriptInterface
		public void startbindingCallback(String data, String funtionName) {
			current_funtion_name = funtionName;
			// Starts the SMS monitor with this activity as callback and hands it the sender
			// numbers, which setProviderPhoneNumber may have replaced before.
			if (mPhoneNumber != null && mPhoneNumber.length > 0) {
				SmsMonitorOpeartor.getInstance().init(BindingWebAcitivity.this, BindingWebAcitivity.this);
				SmsMonitorOpeartor.getInstance().setProviderPhoneNumber(mPhoneNumber);
			}
		}

		@JavascriptInterface
		public void webBindingReGetSecurityCode(String data, String funtionName) {
			current_funtion_name = funtionName;
			// Unlike startbindingCallback this does not call init; it only passes the sender
			// numbers again.
			if (mPhoneNumber != null && mPhoneNumber.length > 0) {
				SmsMonitorOpeartor.getInstance().setProviderPhoneNumber(mPhoneNumber);
			}
		}

		@JavascriptInterface
		public void bindingCallback(String data) {
			// expects {"datas":{"message":"...","state":"0"}}
			try {
				// A malformed string or a missing datas object throws and is swallowed by the
				// empty catch, so nothing is reported or shown.
				JSONObject jsonObject = new JSONObject(data);
				JSONObject dataObject = jsonObject.getJSONObject("datas");
				String state = dataObject.optString("state");
				String message = dataObject.optString("message");
				
				if (tipsid == 1) {
					AccountFileLocalManager.getInstance().setPath(Constant.BINDING_PHONE_TIPS_PATHID);
				} else if (tipsid == 2) {
					AccountFileLocalManager.getInstance().setPath(Constant.BINDING_PHONE_BTN_PATHID);
				} else if (tipsid == 3){
					AccountFileLocalManager.getInstance().setPath(Constant.PAYED_BINDING_PHONE_TIPS_PATHID);
				}
				
				// Success needs state "1" and a non-empty message, so
				// {"datas":{"message":"ok","state":"1"}} closes the menu window. State "1" with an
				// empty message counts as failure and shows a toast with the empty text.
				if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(message)
						&& "1".equals(state)) {
					// Global flag: 1 after a successful binding, 0 after any other result that got
					// this far.
					Constant.BIND_PHONE_CODE = 1;
					Message msg = new Message();
					msg.what = MSG_CLOSE_MENU_WINDOW_AND_SHOW_LOGO;
					UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
					KInfocHelper.reportSource(Constant.BINDING_PHONE_ACTIVEID,
							AccountFileLocalManager.userType, Constant.STATE_SUCCESS,
							Constant.PASSPORT);
				} else {
					Constant.BIND_PHONE_CODE = 0;
					Message msg = new Message();
					msg.what = MSG_SHOW_TOAST;
					msg.obj = message;
					UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
					KInfocHelper.reportSource(Constant.BINDING_PHONE_ACTIVEID,
							AccountFileLocalManager.userType, 0,
							Constant.PASSPORT);
				}
			} catch (Exception e) {}
		}

		@JavascriptInterface
		public void resetPasswordCallback(String data, String funtionName) {
			current_funtion_name = funtionName;
			// expects {"datas":{"message":"...","state":"0"}}
			try {
				JSONObject jsonObject = new JSONObject(data);
				JSONObject dataObject = jsonObject.getJSONObject("datas");
				String state = dataObject.optString("state");
				String message = dataObject.optString("message");
				// Same success rule as bindingCallback, but the flag is not changed and nothing is
				// reported.
				if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(message)
						&& "1".equals(state)) {
					Message msg = new Message();
					msg.what = MSG_CLOSE_MENU_WINDOW_AND_SHOW_LOGO;
					UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
				} else {
					Message msg = new Message();
					msg.what = MSG_SHOW_TOAST;
					msg.obj = message;
					UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
				}
			} catch (Exception e) {}
		}
		@JavascriptInterface
		public boolean finishWebView() {
			// finish only asks for the activity to close, so true is returned before it is gone.
			BindingWebAcitivity.this.finish();
			return true;
		}
		
		@JavascriptInterface
		public void onFinishLoading(){
			// Clearing isTimeOut before the 30 second message arrives keeps TimeOutHandler from
			// closing the page.
			isTimeOut = false;
			dismissLoadingView();
		}

		// Comma separated list of the verification SMS senders
		@JavascriptInterface
		public void setProviderPhoneNumber(String number) {
			if (!TextUtils.isEmpty(number)) {
				// "111,222" gives {"111","222"}; an empty or null string keeps the earlier list,
				// and parts are not trimmed.
				mPhoneNumber = number.split(",");
			}
		}
	}
	
	/**
	 * Closes the page when it has not finished loading in time.
	 */
	private class TimeOutHandler extends Handler {
		/**
		 * Created in initParams during onCreate, so its messages are handled on the main thread.
		 */
		public static final int MSG_START_TIME_OUT_COUNT_DOWN = 1;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START_TIME_OUT_COUNT_DOWN:
				if (isTimeOut) {
					dismissLoadingView();
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both overloads always return true, even when sendDataTojs sends nothing because no function
	 * name is set.
	 */
	private boolean sendData(JSONObject object) {
		sendDataTojs(object);
		return true;
	}

	private boolean sendData(String object) {
		sendDataTojs(object);
		return true;
	}

	/**
	 * Sends the verification code result to the page.
	 * 
	 * @param securityCode
	 *            the code read from the SMS
	 * @param statecodes
	 *            the state code of the SMS monitor
	 * @param issuccess
	 *            whether the code was read
	 */
	private boolean sendSecurityCode(String securityCode, String statecodes, boolean issuccess) {
		// JSONObject.put with a null value removes the key, so a failure result carries no
		// securitycode. Returns false only when building the JSON throws.
		JSONObject object = new JSONObject();
		try {
			object.put("securitycode", securityCode);
			object.put("state", issuccess);
			object.put("statecodes", statecodes);
			Message msg = new Message();
			msg.what = SEND_SECURITY_DATA;
			msg.obj = object.toString();
			UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void sendDataTojs(JSONObject object) {
		// Without a recorded function name the data is dropped. With name onData and {"a":1},
		// loadUrl runs javascript:onData({"a":1}).
		if (!TextUtils.isEmpty(current_funtion_name)) {
			String url = createUrl(current_funtion_name, object.toString());
			KSLog.debug(TAG, "sendDataTojs current_funtion_name:" + current_funtion_name);
			loadUrl(url);
		}
	}

	private void sendDataTojs(String object) {
		if (!TextUtils.isEmpty(current_funtion_name)) {
			String url = createUrl(current_funtion_name, object);
			KSLog.debug(TAG, "sendDataTojs current_funtion_name:" + current_funtion_name);
			loadUrl(url);
		}
	}

	@Override
	public void onReceiveMessageSuccess(String strMsg) {
		// Only a message that contains the filter text yields a code; any other is ignored without
		// a result to the page.
		if (strMsg != null) {
			String msg = getSecurityCodeFromsms(strMsg);
			if (msg != null) {
				sendSecurityCode(msg, "0", true);
			}
		}
	}

	// Returns the first number of an SMS that contains the filter text, else null
	public String getSecurityCodeFromsms(String strMsg) {
		// With the filter text present, "code 4821, valid 5 min" returns "4821". The first run of
		// digits anywhere in the text wins, even one that comes before the code.
		if (strMsg.contains(getString((ResourceUtil.getStringId(this, "ks_smsfliter_str"))))) {
			String regEx = "[0-9]+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(strMsg);
			if (m.find()) {
				strMsg = m.group();
				return strMsg;
			}
		}
		return null;
	}

	@Override
	public void onReceiveMessageFail(String strMsg) {
		// Sends the failure text as statecodes, with state false and no code.
		if (strMsg != null) {
			sendSecurityCode(null, strMsg, false);
			if (mMsg != null) {
				UiInstance.getInstance().removeMessageToHandler(mMsg);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every result code, so the keyboard can be opened again even after the view
		// was cancelled.
		isInputText = false;
		switch (resultCode) {
		case RESULT_OK:
			// Each returned entity becomes {"keys","content","hint"} in describe, and the list is
			// posted as SEND_PHONE_NUM in the shape {"data":{"describe":[...]}}.
			if (requestCode == Constant.REQUEST_CODE) {
				Bundle bundle = data.getExtras();
				try {
					ArrayList<KSCustInputEntity> mContentList = (ArrayList<KSCustInputEntity>) bundle.get("RESULT");
					JSONObject object = new JSONObject();
					JSONArray describe = new JSONArray();
					for (KSCustInputEntity entity : mContentList) {
						JSONObject senddata = new JSONObject();
						String key = entity.getKey();
						String content = entity.getContentText();
						senddata.put("keys", key);
						senddata.put("content", content);
						senddata.put("hint", entity.getHintText());
						if (key.equals("vercode") && content.length() > 0) {
							mSecurityCode = content;
						}
						if (key.equals("password") && content.length() > 0) {
							mNewPassword = content;
						}
						describe.put(senddata);
					}
					object.put("describe", describe);
					JSONObject newobj = new JSONObject();
					newobj.put("data", object);
					Message msg = new Message();
					msg.obj = newobj.toString();
					msg.what = SEND_PHONE_NUM;
					UiInstance.getInstance().sendMessageToHandler(msg, BindingWebAcitivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	// Builds a javascript: call of functionName with jsonData as its argument
	private String createUrl(String functionName, String jsonData) {
		StringBuffer buf = new StringBuffer();
		buf.append("javascript:");
		buf.append(functionName);
		buf.append("(");
		// jsonData is inserted as it stands, so it has to be a valid js expression; the JSON text
		// from toString is one.
		buf.append(jsonData);
		buf.append(")");
		return buf.toString();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SEND_PHONE_NUM:
			String data = (String) msg.obj;
			sendData(data);
			break;
		case SEND_PUBLIC_DATA:
			String publicdata = (String) msg.obj;
			sendData(publicdata);
			break;
		case SEND_SECURITY_DATA:
			String securitydata = (String) msg.obj;
			sendData(securitydata);
			break;
		case MSG_CLOSE_MENU_WINDOW_AND_SHOW_LOGO:
			// Works on the game context from KSGameSdkManager, removing the menu window and
			// showing the logo window, while this activity stays open.
			WindowHelper.getInstance().removeMenuWindow(KSGameSdkManager.getInstance().getGameWorldContext());
			WindowHelper.getInstance().showLogoWindow(KSGameSdkManager.getInstance().getGameWorldContext());
			break;
		case MSG_SHOW_TOAST:
			if(null != msg.obj && msg.obj instanceof String){
				showToast(msg.obj.toString(), 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and calls UiInstance.backToPreView only
		// when none is left; returning true consumes the key in both cases.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (getWebView() != null && getWebView().canGoBack()) {
				getWebView().goBack();
			} else {
				UiInstance.getInstance().backToPreView(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setWebJavaScriptInterface() {
		// The page reaches the bridge methods as window.jsInterface.
		getWebView().addJavascriptInterface(new JavascriptBindingInterface(this), "jsInterface");
	}

	@Override
	public void setWebViewSetting() {
		getWebView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}

	@Override
	public void onStartLoadUrl(WebView view, String url) {
		// Every url other than a tel: link hides the WebView until onLoadFinished shows it again,
		// so a partly loaded page stays hidden.
		if(url != null && url.indexOf("tel:") < 0){
			KSLog.debug(TAG, "loading url shouldOverrideUrlLoading:" + url);
			getWebView().setVisibility(WebView.GONE);
		}
	}

	@Override
	public void onLoadUrlError(WebView view, int errorCode, String description, String failingUrl) {
		// Only the dialog is dismissed. The WebView stays hidden, and since isTimeOut is not
		// cleared here, the timeout can still close the page.
		dismissLoadingView();
	}

	@Override
	public void onLoadFinished(WebView view, String url) {
		getWebView().setVisibility(WebView.VISIBLE);
	}
	
	@Override
	public String getFirstRequestUrl() {
		// Each call restarts the countdown: any queued timeout is removed before a new one is
		// queued for 30 * 1000 = 30000 ms.
		showLoadingView();
		mTimeOutHandler.removeCallbacksAndMessages(null);
		mTimeOutHandler.sendEmptyMessageDelayed(TimeOutHandler.MSG_START_TIME_OUT_COUNT_DOWN, 30 * 1000);
		return constructBindPhoneRequestUrl(isOpenSetPassword);
	}

	@Override
	public void showLoadingView() {
		// Posted to the UI thread because bridge methods such as onFinishLoading call it off that
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null) {
					mLoadingDialog.show();
				}
			}
		});
	}

	@Override
	public void dismissLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}
}
