/*
 * Shows the account sign-in form and runs one manual login at a time. Start-up options arrive
 * through the base class's viewParam map, and the form is built in setLoginView. A tap on the
 * login button checks the input, then sendLoginRequest sends a signed request through
 * AccountHttpManager and posts a delayed timeout message. The reply comes back through onResult,
 * which hands success to handleMessage on the UiInstance handler. handleMessage either saves the
 * account and notifies the SDK, or restores the form and shows the error. The isgetData flag and
 * the stored timeout message keep the request, the reply and the timeout from acting twice.
 */
package com.drarivik.ksmglogin.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.StringUtil;
import com.drarivik.ksmglogin.common.activity.BaseUnCancelAbleDialogActivity;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.logic.manager.AccountHttpManager;
import com.drarivik.ksmglogin.logic.manager.HttpDataListener;
import com.drarivik.ksmglogin.logic.manager.accountmsg.AccountMsgActionId;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.view.ErrorTextPopupWindow;
import com.drarivik.ksmglogin.ui.view.LoadingStateView;
import com.drarivik.ksmglogin.ui.view.TitlebarView;
import com.drarivik.ksmglogin.util.DialogUtil;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.StatusUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class LoginActivity extends BaseUnCancelAbleDialogActivity implements
		HttpDataListener, OnClickListener, UiInstance.OnHandlerListener {

	/**
	 * Key in viewParam for a status code; when the value is nonzero, the matching status text is
	 * shown over the username box as soon as the form opens.
	 */
	public static String EXTRA_TIPS_TYPE_CODE = "extra_tip_type";
	
	
	/**
	 * Key in viewParam for a Boolean; only when it is true does the form keep the prefilled
	 * username and password.
	 */
	public static String EXTRA_SWITCH_TYPE_CODE = "extra_switch_type";
	

	private EditText txtUser; // 用户名
	private EditText txtPsw; // 密码
	private TextView txtForgetPsw; // 忘记密码文本框
	private Button btnLogin; // 登录按钮
	private Button btnRegister; // 注册按钮

	private ImageView imgUsrDel; // 用户名编辑框删除按钮
	private ImageView imgPswDel; // 密码编辑框删除按钮

	private LinearLayout mainLayoutView;

	private Context context;
	private Dialog dialog; // 找回密码对话框

	private HashMap<String, Object> viewParam = null;

	private Account account = null;
	/**
	 * Password text that was prefilled from the stored account. sendLoginRequest compares it with
	 * the current text to decide whether to send the stored token or a hashed new password.
	 */
	private String tempmutk = "";
	private boolean isSwitchUser = false;
	/**
	 * Stays -1 unless viewParam supplies "view_state"; on success, -1 marks the returned account
	 * as official.
	 */
	private int view_state = -1;
	private int mTipsTypeCode = 0;

	/**
	 * True while a login request is outstanding. It blocks repeat sends and tells the timeout
	 * handler whether there is still anything to cancel.
	 */
	private boolean isgetData = false;
	/**
	 * Pending timeout message, kept so that onResult can withdraw it when the reply arrives first.
	 */
	private Message message = null;

	/**
	 * Taken from "rtn_state": 0 shows the title bar back button, 1 and any other value leave it
	 * hidden.
	 */
	private int showReturnbtn = 0;

	private LoadingStateView mInfoLoadingView;

	private TitlebarView titlebarView;

	private ErrorTextPopupWindow errorTextpop;

	private RelativeLayout usernameLayout;
	private RelativeLayout passwordLayout;

	private boolean isSwitchType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);

		// Every option is optional, and a missing key leaves the field's default. The casts assume
		// the caller stored an Account, Integers and a Boolean under these keys.
		viewParam = (HashMap<String, Object>) super.viewParam;

		if (viewParam != null) {
			// 用户信息
			if (viewParam.containsKey(Constant.EXTRA_ACCOUNT)) {
				account = (Account) viewParam.get(Constant.EXTRA_ACCOUNT);
			}
			// 用户登录类型
			if (viewParam.containsKey("view_state")) {
				view_state = (Integer) viewParam.get("view_state");
			}

			// login保护，是否显示返回按钮。
			if (viewParam.containsKey("rtn_state")) {
				showReturnbtn = (Integer) viewParam.get("rtn_state");
			}

			if (viewParam.containsKey(EXTRA_TIPS_TYPE_CODE)) {
				mTipsTypeCode = (Integer) viewParam.get(EXTRA_TIPS_TYPE_CODE);
			}
			
			if (viewParam.containsKey(EXTRA_SWITCH_TYPE_CODE)){
				isSwitchType = (Boolean)viewParam.get(EXTRA_SWITCH_TYPE_CODE);
			}

		}
		// Without a passed-in account, the newest locally stored user fills the form.
		if (account == null) {
			account = AccountFileLocalManager.getInstance()
					.getNewLocalUsrInfo();
		}

		this.context = this;

		// Builds the view only after the options and the account are known, because setLoginView
		// reads showReturnbtn, mTipsTypeCode, isSwitchType and account.
		setLoginView();
		// ## 上报标签展示
		KInfocHelper.reportTabShow(Constant.VIEW_PAGE_LOGIN_ID);


		
	}

	/**
	 * 初始化View
	 * 
	 */
	private void setLoginView() {

		// Created before the layout because the text watchers and focus handlers below call into
		// it.
		errorTextpop = new ErrorTextPopupWindow(this);
		errorTextpop.initview();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewEntry = inflater.inflate(
				ResourceUtil.getLayoutId(this, "ks_login_layout"), null);
		setContentView(viewEntry);

		btnLogin = (Button) findViewById(ResourceUtil.getId(this, "ks_btn_login")); // 登录
		usernameLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this,
				"ks_cm_username_layout"));
		passwordLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this,
				"ks_cm_password_layout"));
		btnRegister = (Button) findViewById(ResourceUtil.getId(this,
				"ks_btn_goto_reg")); // 注册

		txtUser = (EditText) findViewById(ResourceUtil.getId(this,
				"ks_login_username_edittext")); // 用户
		txtPsw = (EditText) findViewById(ResourceUtil.getId(this,
				"ks_password_edittext")); // 密码
		txtForgetPsw = (TextView) findViewById(ResourceUtil.getId(this,
				"ks_find_password_text")); // 忘记密码

		// 加载动画
		mInfoLoadingView = (LoadingStateView) findViewById(ResourceUtil.getId(
				this, "ks_info_view"));
		mInfoLoadingView.initView();

		titlebarView = (TitlebarView) findViewById(ResourceUtil.getId(this,
				"titlebar_view"));
		titlebarView.initView();

		// 删除按钮
		imgUsrDel = (ImageView) findViewById(ResourceUtil.getId(this,
				"ks_btn_login_username_clear"));
		imgPswDel = (ImageView) findViewById(ResourceUtil.getId(this,
				"ks_btn_password_clear"));

		// 主layout
		mainLayoutView = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"ks_login_mainlayout"));

		String textString = (String) getResources().getText(
				ResourceUtil.getStringId(this, "ks_entry_title"));
		titlebarView.setTitletext(textString);
		titlebarView.setLeftImageVisibility(View.INVISIBLE);
		titlebarView.setRightImageVisibility(View.INVISIBLE);

		// 注册事件
		txtForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtForgetPsw.getPaint().setAntiAlias(true);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		imgUsrDel.setOnClickListener(this);
		imgPswDel.setOnClickListener(this);
		txtForgetPsw.setOnClickListener(this);

		// Shows the clear button only while the username has text, and resets its icon from the
		// error mark back to the delete icon. Any edit also closes an open error popup.
		txtUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				imgUsrDel.setImageResource(ResourceUtil.getDrawableId(
						LoginActivity.this, "ks_delete_selector"));
				if (arg0 != null && arg0.toString().length() > 0) {
					imgUsrDel.setVisibility(View.VISIBLE);
				} else {
					imgUsrDel.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				errorTextpop.dismissWindows();
			}
		});

		// Same rule as the username watcher, applied to the password box and its clear button.
		txtPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0 != null && arg0.toString().length() > 0) {
					imgPswDel.setVisibility(View.VISIBLE);
					imgPswDel.setImageResource(ResourceUtil.getDrawableId(
							LoginActivity.this, "ks_delete_selector"));
				} else {
					imgPswDel.setImageResource(ResourceUtil.getDrawableId(
							LoginActivity.this, "ks_delete_selector"));
					imgPswDel.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				errorTextpop.dismissWindows();
			}
		});

		// On focus, the box's layout gets a one-pixel padding and an empty box hides its clear
		// button. On losing focus, a name of three characters or fewer raises the error popup:
		// "abc" (3) is flagged, "abcd" (4) is not.
		txtUser.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setErrorEditTextPadding(usernameLayout);
					imgUsrDel.setImageResource(ResourceUtil.getDrawableId(
							LoginActivity.this, "ks_delete_selector"));
					if (txtUser.getText().length() <= 0) {
						imgUsrDel.setVisibility(View.GONE);
					}
				} else {
					setNormalEditTextPadding(usernameLayout);
					// 验证规则
					if (txtUser.getText().length() <= 3) {
						setErrorUserName(getResources().getString(
								ResourceUtil.getStringId(LoginActivity.this,
										"ks_signin_usr_hint1")));
					}
				}
			}

		});

		// Only changes padding and the clear icon; the password is not checked when it loses
		// focus.
		txtPsw.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setErrorEditTextPadding(passwordLayout);
					imgPswDel.setImageResource(ResourceUtil.getDrawableId(
							LoginActivity.this, "ks_delete_selector"));
					if (txtPsw.getText().length() <= 0) {
						imgPswDel.setVisibility(View.GONE);
					}
				} else {
					setNormalEditTextPadding(passwordLayout);
				}

			}

		});

		// Tapping an already focused box does not trigger the focus listener, so the same
		// highlight and icon reset is repeated here. The error popup's dismiss listener also
		// relies on this through performClick.
		txtUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setErrorEditTextPadding(usernameLayout);
				imgUsrDel.setImageResource(ResourceUtil.getDrawableId(
						LoginActivity.this, "ks_delete_selector"));
				if (txtUser.getText().length() <= 0) {
					imgUsrDel.setVisibility(View.GONE);
				}
			}
		});
		txtPsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setErrorEditTextPadding(passwordLayout);
				imgPswDel.setImageResource(ResourceUtil.getDrawableId(
						LoginActivity.this, "ks_delete_selector"));
				if (txtPsw.getText().length() <= 0) {
					imgPswDel.setVisibility(View.GONE);
				}
			}
		});

		// The title bar's left image was hidden above, so it becomes a back button only for 0.
		// Back opens the switch view when auto-login is on, otherwise the quick start view, and
		// then closes this screen.
		if (showReturnbtn == 0) {
			titlebarView.setLeftImageVisibility(View.VISIBLE);
			titlebarView.setLeftImageOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (AccountFileLocalManager.getInstance().isAutoLogin()) {
						UiInstance.getInstance().activeView(
								ViewID.ViewID_SWITCH, null, null,
								LoginActivity.this);
					} else {
						UiInstance.getInstance().activeView(
								ViewID.ViewID_Quick_start, null,
								null, LoginActivity.this);
					}

					LoginActivity.this.finish();
				}

			});
		} else if (showReturnbtn == 1) {
			titlebarView.setLeftImageVisibility(View.INVISIBLE);
		}

		// The stored passport and token are written into the boxes. The token is captured in
		// tempmutk before the boxes may be cleared below, so an unchanged token can later be told
		// apart from a typed password.
		String mpassport = null;
		if (account != null) {
			txtUser.setText(account.getPassport());
			txtPsw.setText(account.getMutk());
			mpassport = account.getPassport();
		}
		txtUser.setSelection(txtUser.getText().length());
		tempmutk = txtPsw.getText().toString();

		// requestFocus comes first so the popup is anchored while the username box is active.
		if (mTipsTypeCode != 0) {
			txtUser.requestFocus();
			errorTextpop.showErrortxtPopwindows(usernameLayout, this.getResources().getString(StatusUtil
					.getResId(LoginActivity.this, mTipsTypeCode)));
		}

		// 非切换账号进入时，不显示用户记录
		if (!isSwitchType){
			txtUser.setText("");
			txtPsw.setText("");
			txtUser.setSelection(0);
		}
		
		
	}

	/**
	 * 用户名错误的提示(不归为验证组件中)
	 * 
	 * @param msg
	 */
	private void setErrorUserName(String msg) {
		// Swaps the clear button to the error icon. The next edit switches it back through the
		// text watcher, and tapping it clears the box.
		imgUsrDel.setVisibility(View.VISIBLE);

		imgUsrDel.setImageResource(ResourceUtil.getDrawableId(
				LoginActivity.this, "ks_ic_wrong"));

		errorTextpop.showErrortxtPopwindows(usernameLayout, msg);
		// Closing the popup puts the cursor back in the username box. Any text edit also closes
		// it, because afterTextChanged dismisses the window.
		errorTextpop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				txtUser.performClick();
				txtUser.requestFocus();
			}
		});
	}

	/**
	 * 密码错误的提示(不归为验证组件中)
	 * 
	 * @param msg
	 */
	private void setErrorPassword(String msg) {
		// Same as setErrorUserName, but for the password box, its clear button and its layout.
		imgPswDel.setVisibility(View.VISIBLE);

		imgPswDel.setImageResource(ResourceUtil.getDrawableId(
				LoginActivity.this, "ks_ic_wrong"));

		errorTextpop.showErrortxtPopwindows(passwordLayout, msg);
		errorTextpop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				txtPsw.performClick();
				txtPsw.requestFocus();
			}
		});
	}

	/**
	 * The one-pixel padding marks the active box's layout; setNormalEditTextPadding returns it to
	 * zero.
	 */
	public void setErrorEditTextPadding(RelativeLayout layout) {
		if (layout != null) {
			layout.setPadding(1, 1, 1, 1);
		}

	}

	public void setNormalEditTextPadding(RelativeLayout layout) {
		if (layout != null) {
			layout.setPadding(0, 0, 0, 0);
		}

	}

	/**
	 * 登录的回调
	 */
	@Override
	public void onResult(int viewId, int actionId, Response response) {
		// A reply has arrived, so the pending timeout message is withdrawn first; otherwise it
		// would later reset the form.
		if (message != null) {
			UiInstance.getInstance().removeMessageToHandler(message);
		}

		Message msg;
		switch (actionId) {
		case AccountMsgActionId.Login:
			// Cleared for every Login reply, success included, so the next tap can send again.
			isgetData = false;
			AccountFileLocalManager.getInstance().setPath(Constant.MANUAL_LOGIN_PATHID);
			// Success is not applied here. The payload goes to handleMessage through the
			// UiInstance handler, which reads the state code in it.
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				msg = Message.obtain();
				msg.what = Constant.MSG_LOGIN;
				msg.obj = response.getObj();
				UiInstance.getInstance().sendMessageToHandler(msg, this);
			} else {
				// Transport failure: the form comes back and the failure is reported with state 0
				// and the typed username.
				mInfoLoadingView.setVisibility(View.GONE);
				mainLayoutView.setVisibility(View.VISIBLE);
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID, 0, Constant.REQUEST_LOGIN_ID);

				String mUsrName = null;
				if (txtUser != null && txtUser.getText() != null) {
					mUsrName = txtUser.getText().toString();
				}
				KInfocHelper.reportSource(Constant.MANUAL_LOGIN_ACTIVEID,
						AccountFileLocalManager.userType,
						0, mUsrName);
			}
		}
	}

	@Override
	public void onStateChange(int state, int conn_id, int act_id,
			long current_length, long total_length) {
	}

	/**
	 * 点击事件(点击登录，登录请求)
	 */
	@Override
	public void onClick(View v) {
		// Checks run in order: network, then username pattern, then password pattern. Only the
		// first failure is shown, and only the two pattern failures are reported.
		if (v == btnLogin) { // 登录
			if (!NetWorkConnectUtil.isNetworkAvailable(this)) {
				setErrorUserName(getText(
						ResourceUtil.getStringId(this, "ks_network_invailable"))
						.toString());
			} else if (!StringUtil.isLoginUsrNamePatternOk(txtUser.getText()
					.toString())) {
				setErrorUserName(getText(
						ResourceUtil.getStringId(this,
								"ks_usrname_pattern_error")).toString());
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID, Constant.STATE_ERR_USRNAME, Constant.REQUEST_LOGIN_ID);
				AccountFileLocalManager.getInstance().setPath(Constant.MANUAL_LOGIN_PATHID);
				KInfocHelper.reportSource(Constant.MANUAL_LOGIN_ACTIVEID,
						AccountFileLocalManager.userType,
						Constant.STATE_ERR_USRNAME, txtUser.getText()
								.toString());
			} else if (!StringUtil.isPswPatternOk(txtPsw.getText().toString())) {
				setErrorPassword(getText(
						ResourceUtil.getStringId(this,
								"ks_usrpsw_pattern_error")).toString());
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID, Constant.STATE_ERR_PSW, Constant.REQUEST_LOGIN_ID);
				AccountFileLocalManager.getInstance().setPath(Constant.MANUAL_LOGIN_PATHID);
				KInfocHelper.reportSource(Constant.MANUAL_LOGIN_ACTIVEID,
						AccountFileLocalManager.userType,
						Constant.STATE_ERR_PSW, txtUser.getText().toString());
			} else {
				// The form is swapped for the loading view showing the username, and
				// BIND_PHONE_CODE is set to 1 before the request is sent.
				mainLayoutView.setVisibility(View.GONE);
				mInfoLoadingView.setViewVisibility(View.VISIBLE);
				mInfoLoadingView.SetLoadingText(txtUser.getText().toString()+ "\n"
						+ getText(ResourceUtil.getStringId(this,
								"ks_loading")));
				Constant.BIND_PHONE_CODE = 1;
				sendLoginRequest();
			}
		} else if (v == btnRegister) { // 注册
			// Records the register path before opening the register view, then closes this screen.
			AccountFileLocalManager.getInstance().setPath(Constant.MANUAL_REGISTER_PATHID);
			UiInstance.getInstance().activeView(ViewID.ViewID_REGISTER, null, null, this);
			// ## 上报 跳转注册 bengin
			KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_USEPASSPORT_BTN_ID, Constant.STATE_SUCCESS, 0);
			// ## 上报 跳转注册 end
			finish();

		}  else if (v == imgUsrDel) { // 删除用户名编辑框按钮
			setNormalEditTextPadding(usernameLayout);
			txtUser.setText("");
			txtUser.requestFocus();
		} else if (v == imgPswDel) { // 删除密码编辑框按钮
			setNormalEditTextPadding(passwordLayout);
			txtPsw.setText("");
			txtPsw.requestFocus();
		} else if (v == txtForgetPsw) { // 忘记密码弹框，去找回网页
			// A new dialog is built on each tap; RetrievePswClickListener dismisses it through the
			// dialog field.
			dialog = DialogUtil
					.getRetrievePswDlg(this, new RetrievePswClickListener());
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			// ## 上报 忘记密码 bengin
			KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_FORGETPASSWORD_BTN_ID, Constant.STATE_SUCCESS, 0);
			// ## 上报 忘记密码 end

		} 
	}

	/**
	 * 发送登录请求
	 */
	private void sendLoginRequest() {
		// A second tap while a request is pending does nothing, because the flag is only cleared
		// by onResult or the timeout.
		if (!isgetData) {
			isgetData = true;
			HashMap<String, Object> params = new HashMap<String, Object>();
			String strPsw = txtPsw.getText().toString();
			String strPsp = txtUser.getText().toString();
			if (strPsw != null && strPsp != null) {
				params.put("passport", URLEncoder.encode(strPsp));
				if (isSwitchUser) {
					params.put("mutk", URLEncoder.encode(strPsw));
					params.put("password", URLEncoder.encode(""));
					isSwitchUser = false;
				} else {
					// An unchanged prefilled token is sent as mutk with an empty password. Any
					// other text is sent as an MD5 hash in password with an empty mutk.
					if (tempmutk.equals(strPsw)) {
						params.put("password", URLEncoder.encode(""));
						params.put("mutk", URLEncoder.encode(strPsw));
					} else {
						params.put("mutk", URLEncoder.encode(""));
						params.put("password",
								URLEncoder.encode(SystemUtils.getMD5(strPsw.getBytes())));
					}

				}
			}
			params.put("supplier_id", CpInfoManager.getInstance()
					.getSupplierId());
			// Seconds since the epoch; for example, 1700000000123 ms becomes "1700000000".
			params.put("time", System.currentTimeMillis() / 1000 + "");
			String imei = SystemUtils.getIMEI(context);
			params.put("hid", URLEncoder.encode(SystemUtils.getMD5(imei.getBytes())));

			// 生成签名
			params.put("sign", SystemUtils.getSign(params));
			AccountHttpManager.getInstance().send(
					ViewID.ViewID_Login, this,
					AccountMsgActionId.Login, params);
			// Armed after the send. If no reply arrives within MSG_TIMEOUT_TIME, handleMessage
			// receives MSG_LOGIN_TIMEOUT.
			startHandleTimeout();
		}
	}

	/**
	 * Handles both buttons of the retrieve-password dialog: one opens the service web page, the
	 * other dials the service number. Any click, including other views, closes the dialog.
	 */
	private class RetrievePswClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == ResourceUtil.getId(LoginActivity.this.context,
					"retrieve_psw_website")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(Constant.SERVICE_WEB);
				intent.setData(content_url);
				startActivity(intent);
			} else if (v.getId() == ResourceUtil.getId(LoginActivity.this.context,
					"retrieve_psw_tel")) {
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse(new StringBuilder("tel:")
								.append(Constant.SERVICE_TEL).toString()));
				startActivity(intent);
			}
			dialog.dismiss();
		}

	}

	/**
	 * Runs on the UiInstance handler for the two messages this screen posts: the success payload
	 * from onResult and the delayed timeout.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.what == Constant.MSG_LOGIN) {
				if (msg.obj instanceof HashMap<?, ?>) {
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					// The payload map must hold an Integer under "statecode"; a missing value
					// would fail on unboxing.
					int stateCode = (Integer) map.get("statecode");
					if (stateCode == Constant.STATE_SUCCESS) {
						SdkSharePreferences.setSwitchAccount(true);
						Account account = (Account) map
								.get(Constant.EXTRA_ACCOUNT);
						// Only when no "view_state" was passed is the account marked official,
						// both on the account and in Constant.ISOFFICIAL.
						if (view_state == -1) {
							account.setIsofficial(true);
							Constant.ISOFFICIAL = true;
						}

						// The account is saved before the user list is refreshed, so the refreshed
						// list includes it.
						AccountFileLocalManager.getInstance().saveAccountToFile(
								account);
						AccountFileLocalManager.getInstance().refreshUsrList();

						// Unofficial accounts count logins in preferences, keyed by passport plus
						// UNBOUND_LOGIN_TIME. A stored value of 2 becomes 3.
						if (!account.isIsofficial()) {
							String strFlag = account.getPassport()
									+ Constant.UNBOUND_LOGIN_TIME;
							int time = SdkSharePreferences
									.getInt(strFlag);
							time++;
							SdkSharePreferences
									.putInt(strFlag, time);
						}
						KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID, Constant.STATE_SUCCESS, Constant.REQUEST_LOGIN_ID);
						KInfocHelper.reportSource(Constant.MANUAL_LOGIN_ACTIVEID,
								AccountFileLocalManager.userType, stateCode, account
										.getPassport());
						//登陆回调，成功（UID，mutk,guid）
						KSGameSdkManager.getInstance().notifyLoginResult(true, account.getUid(), account.getMutk(), account.getGuid(), Constant.ACTION_LOGIN);
						// After the SDK is told about the login, all login views are cleared.
						UiInstance.getInstance().clearView();
					} else {
						if (mainLayoutView != null) {
							mainLayoutView.setVisibility(View.VISIBLE);
						}

						mInfoLoadingView.setViewVisibility(View.GONE);

						// For these two codes the password box is emptied, so a rejected token or
						// password is not resent as it stands.
						if (stateCode == Constant.STATE_ERR_UTK_WRONG
								|| stateCode == Constant.STATE_UN_LOGIN) {
							if (txtPsw != null) {
								txtPsw.setText("");
							}
						}

						setErrorUserName(this.getText(
								StatusUtil.getResId(LoginActivity.this, stateCode))
								.toString());

						if (txtUser != null && txtUser.getText() != null) {
							KInfocHelper.reportSource(Constant.MANUAL_LOGIN_ACTIVEID,
									AccountFileLocalManager.userType, stateCode,
									txtUser.getText().toString());
						}

						//登陆回调，失败（UID，mutk,guid）
						KSGameSdkManager.getInstance().notifyLoginResult(false, null, null, null, Constant.ACTION_LOGIN);

						KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID,
								stateCode, Constant.REQUEST_LOGIN_ID);
					}
				}

			} else if (msg != null && Constant.MSG_LOGIN_TIMEOUT == msg.what) {
				// Acts only if the request is still pending and the screen is still open. A reply
				// that already arrived has cleared isgetData, so a late timeout does nothing.
				if (isgetData && !isFinishing()) {
					isgetData = false;
					// Drops the outstanding request, so a late reply is not delivered to this
					// screen.
					AccountHttpManager.getInstance().clear(ViewID.ViewID_Login, AccountMsgActionId.Login);
					if (mainLayoutView != null) {
						mainLayoutView.setVisibility(View.VISIBLE);
					}

					mInfoLoadingView.setViewVisibility(View.GONE);

					KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_LOGIN_ID, Constant.VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID, Constant.STATE_ERR_TIMEOUT, Constant.REQUEST_GENCC_ID);

					// ## 采集点(源头) begin
					if (txtUser != null && txtUser.getText() != null) {
						KInfocHelper.reportSource(Constant.MANUAL_LOGIN_ACTIVEID,
								AccountFileLocalManager.userType,
								Constant.STATE_ERR_TIMEOUT, txtUser.getText()
										.toString());
					}
					// ## 采集点(源头) end
					
					//登陆回调，失败（UID，mutk,guid）
					KSGameSdkManager.getInstance().notifyLoginResult(false, null, null, null, Constant.ACTION_LOGIN);
				}
			}

		}

	}

	/**
	 * A fresh Message is stored in the message field so that onResult can remove this exact one
	 * from the handler.
	 */
	private void startHandleTimeout() {
		// 创建一个新的消息
		message = new Message();
		// 设置消息的类型
		message.what = Constant.MSG_LOGIN_TIMEOUT;
		// 发送一条延时消息
		UiInstance.getInstance().sendMessageDelayedToHandler(message,
				Constant.MSG_TIMEOUT_TIME, this);

	}
}
