/*
 * Runs the manual account-registration screen. It checks a typed user name and password, sends a
 * registration request through AccountHttpManager, and on success at once sends a login request
 * built from the returned account's mutk, then reports the outcome through KSGameSdkManager.
 * Server replies arrive in onResult, which routes them by action id; a successful login reply is
 * posted back as a Message to handleMessage, which also receives the delayed timeout messages. The
 * flags isreg and islogin mark an outstanding request and decide whether a timeout still applies.
 * The shared message field holds the pending timeout so that a reply can cancel it.
 */
package com.drarivik.ksmglogin.ui.account;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.StringUtil;
import com.drarivik.ksmglogin.common.activity.BasicActivity;
import com.drarivik.ksmglogin.constant.Constant;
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

/**
 * Acts both as the network listener (onResult, onStateChange) and as the handler target for
 * messages posted through UiInstance, so request replies and timeouts both come back into this
 * instance.
 */
public class RegisterActivity extends BasicActivity implements
		HttpDataListener, UiInstance.OnHandlerListener {

	private EditText passport_et, password_et;
	private CheckBox declare_Checkbox;
	/**
	 * isreg is true from sending a registration until its reply or timeout, and blocks a second
	 * submit; islogin plays the same role for the follow-up login request.
	 */
	private boolean isreg = false, islogin = false;
	private LinearLayout main_layout = null;
	private TextView ksservice_box_tv;
	private Button registe_btn;
	/**
	 * Holds the credentials typed at submit and is replaced by the server's Account after a
	 * successful registration; it is handed to the login view if the follow-up login fails.
	 */
	private Account tempaccount;
	private Dialog dialog;
	private LoadingStateView mInfoLoadingView;
	private TitlebarView titlebarView;
	/**
	 * Last timeout message queued; both timeouts share this field, so starting one replaces the
	 * reference to the other, and a reply removes it from the handler to cancel the timeout.
	 */
	private Message message;
	private RelativeLayout mPassportLayout;
	private RelativeLayout mPasswordLayout;
	private ImageView mPassportClear;
	private ImageView mPasswordClear;
	private ErrorTextPopupWindow errorTextpop;
	/**
	 * Set when a server rejection has disabled the register button; the user-name watcher reads it
	 * to re-enable the button on the next edit, once.
	 */
	private boolean isresetbutton = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		initView();
		KInfocHelper.reportTabShow(Constant.VIEW_PAGE_REGISTER_ID);
		// Starts as an empty Account that registerAccount fills with the typed credentials.
		tempaccount = new Account();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the login view rather than only closing, and the event is consumed so
		// the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null, this);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		errorTextpop = new ErrorTextPopupWindow(this);

		errorTextpop.initview();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Layouts, ids, strings and drawables are all looked up by name through ResourceUtil, so a
		// renamed resource fails only at run time.
		View viewregister = inflater.inflate(
				ResourceUtil.getLayoutId(this, "ks_reg_layout"), null);
		setContentView(viewregister);

		main_layout = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"ks_reg_mainview"));
		// 标题栏控件
		titlebarView = (TitlebarView) this.findViewById(ResourceUtil.getId(
				this, "titlebar_view"));
		titlebarView.initView();
		titlebarView
				.setRightImageVisibility(View.INVISIBLE);
		String textString = (String) getResources().getText(
				ResourceUtil.getStringId(this, "ks_reg_title"));
		titlebarView.setTitletext(textString);

		mInfoLoadingView = (LoadingStateView) findViewById(ResourceUtil
				.getId(this, "ks_info_view"));
		mInfoLoadingView.initView();

		ksservice_box_tv = (TextView) findViewById(ResourceUtil.getId(this,
				"ks_reg_service_box_text"));
		registe_btn = ((Button) findViewById(ResourceUtil.getId(this,
				"ks_btn_reg")));
		passport_et = ((EditText) findViewById(ResourceUtil.getId(this,
				"ks_reg_username_edittext")));
		password_et = ((EditText) findViewById(ResourceUtil.getId(this,
				"ks_reg_password_edittext")));
		mPassportClear = ((ImageView) findViewById(ResourceUtil.getId(this,
				"ks_btn_login_username_clear")));
		mPasswordClear = ((ImageView) findViewById(ResourceUtil.getId(this,
				"ks_btn_password_clear")));
		// The two field containers are taken as the EditTexts' parents, so each field must sit
		// directly inside a RelativeLayout or these casts throw ClassCastException.
		mPassportLayout = (RelativeLayout) passport_et.getParent();
		mPasswordLayout = (RelativeLayout) password_et.getParent();
		declare_Checkbox = (CheckBox) findViewById(ResourceUtil.getId(this,
				"ks_reg_service_box"));
		// The terms box starts checked; registerAccount refuses to submit while it is cleared.
		declare_Checkbox.setChecked(true);
		ksservice_box_tv.getPaint().setUnderlineText(true);
		ksservice_box_tv.getPaint().setAntiAlias(true);
		ksservice_box_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clause dialog is kept in the field so ClauseClickListener can dismiss it; it
				// is shown only while the activity is not finishing, but the click is reported
				// either way.
				RegisterActivity.this.dialog = DialogUtil.getClauseDlg(
						RegisterActivity.this,
						new RegisterActivity.ClauseClickListener());
				if (RegisterActivity.this.dialog != null
						&& !isFinishing()) {
					RegisterActivity.this.dialog.show();
					KInfocHelper.reportTabShow(Constant.VIEW_PAGE_COPYRIGHT_ID);
				}
				KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_SERVICE_BTN_ID, Constant.STATE_SUCCESS, 0);
			}
		});

		titlebarView.setLeftImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null,
						RegisterActivity.this);
				finish();
			}
		});

		passport_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence chars, int start,
					int before, int count) {
				// The icon is reset to the delete drawable on every change, replacing the wrong
				// mark set by setErrorPassport, and the clear button shows only while there is
				// text.
				mPassportClear.setImageResource(ResourceUtil
						.getDrawableId(RegisterActivity.this,
								"ks_delete_selector"));
				if (chars != null && chars.toString().length() > 0) {
					mPassportClear.setVisibility(View.VISIBLE);
				} else {
					mPassportClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After a server rejection, the first edit of the name re-enables the button and
				// clears isresetbutton, so later edits skip this.
				if (registe_btn != null && isresetbutton == true) {
					isresetbutton = false;
					registe_btn.setEnabled(true);
					registe_btn
							.setBackgroundResource(ResourceUtil
									.getDrawableId(
											RegisterActivity.this,
											"ks_bg_cm_btn_orange_selector"));

				}

			}
		});

		password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence chars, int start,
					int before, int count) {
				mPasswordClear.setImageResource(ResourceUtil
						.getDrawableId(RegisterActivity.this,
								"ks_delete_selector"));
				if (chars != null && chars.toString().length() > 0) {
					mPasswordClear.setVisibility(View.VISIBLE);
				} else {
					mPasswordClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passport_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the 1-pixel container padding is applied and the register
				// button is re-enabled whatever its state, so a rejected name can be resubmitted
				// just by refocusing the field.
				if (hasFocus == true) {
					setErrorEditTextPadding(mPassportLayout);
					RegisterActivity.this.registe_btn.setEnabled(true);
					registe_btn
							.setBackgroundResource(ResourceUtil
									.getDrawableId(
											RegisterActivity.this,
											"ks_bg_cm_btn_orange_selector"));
					mPassportClear.setImageResource(ResourceUtil
							.getDrawableId(RegisterActivity.this,
									"ks_delete_selector"));

					if (passport_et.getText().length() <= 0) {
						mPassportClear.setVisibility(View.GONE);
					}
				} else {
					setNormalEditTextPadding(mPassportLayout);
					// Leaving the field with at least 4 characters sends a CHECK_REG_PASSPORT
					// request whose reply lands in onResult; names of 3 characters or fewer are
					// not checked here.
					if (passport_et.getText()
							.length() > 3) {
						// ask the server whether the user name is available
						HashMap<String, Object> paramdata = new HashMap<String, Object>();
						paramdata.put("checkuser", passport_et.getText()
								.toString());
						AccountHttpManager.getInstance().send(
								ViewID.ViewID_REGISTER, RegisterActivity.this,
								AccountMsgActionId.CHECK_REG_PASSPORT, paramdata);
					}

				}
			}
		});
		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					setErrorEditTextPadding(mPasswordLayout);
					mPasswordClear.setImageResource(ResourceUtil
							.getDrawableId(RegisterActivity.this,
									"ks_delete_selector"));
					if (password_et.getText().length() <= 0) {
						mPasswordClear.setVisibility(View.GONE);
					}
				} else {
					setNormalEditTextPadding(mPasswordLayout);
				}
			}
		});
		registe_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				registerAccount();

			}
		});

		// HideReturnsTransformationMethod shows the password as readable text.
		password_et
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());

		// The clear buttons' enclosing layouts take the clicks; each empties its field and
		// refocuses it, which fires the watcher that hides the clear icon.
		findViewById(
				ResourceUtil.getId(this, "ks_btn_login_username_clear_layout"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						passport_et.setText("");
						passport_et.requestFocus();
					}
				});
		findViewById(
				ResourceUtil.getId(this, "ks_btn_login_password_clear_layout"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						password_et.setText("");
						password_et.requestFocus();
					}
				});
		// Tapping a field that already has focus causes no focus change, so the click handlers
		// repeat the focus-gain styling; the error popups' dismiss listeners rely on this through
		// performClick.
		passport_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setErrorEditTextPadding(mPassportLayout);
				mPassportClear
						.setImageResource(ResourceUtil.getDrawableId(
								RegisterActivity.this, "ks_delete_selector"));
				if (passport_et.getText().length() <= 0) {
					mPassportClear.setVisibility(View.GONE);
				}

			}
		});
		password_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setErrorEditTextPadding(mPasswordLayout);
				mPasswordClear
						.setImageResource(ResourceUtil.getDrawableId(
								RegisterActivity.this, "ks_delete_selector"));
				if (password_et.getText().length() <= 0) {
					mPasswordClear.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Marks the user-name field as wrong: the clear icon is swapped for the wrong drawable and
	 * forced visible, and a popup with str is anchored to the field's container. Dismissing the
	 * popup clicks and focuses the field again, which restores the normal icon through the click
	 * handler.
	 */
	private void setErrorPassport(String str) {
		mPassportClear
				.setImageResource(ResourceUtil.getDrawableId(this,
						"ks_ic_wrong"));
		mPassportClear.setVisibility(View.VISIBLE);

		this.errorTextpop.showErrortxtPopwindows(mPassportLayout, str);
		this.errorTextpop
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						passport_et.performClick();
						passport_et.requestFocus();
					}
				});
	}

	/**
	 * Same as setErrorPassport for the password field; because the single errorTextpop serves both
	 * fields, its dismiss listener is replaced on each call.
	 */
	private void setErrorPassword(String str) {
		mPasswordClear
				.setImageResource(ResourceUtil.getDrawableId(this,
						"ks_ic_wrong"));
		mPasswordClear.setVisibility(View.VISIBLE);

		this.errorTextpop.showErrortxtPopwindows(mPasswordLayout, str);
		this.errorTextpop
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						password_et.performClick();
						password_et.requestFocus();
					}
				});
	}

	/**
	 * The two padding helpers toggle a 1-pixel inset on a field's container (1 while focused, 0
	 * otherwise) and ignore a null container.
	 */
	private void setErrorEditTextPadding(RelativeLayout relativeLayout) {
		if (relativeLayout != null) {
			relativeLayout.setPadding(1, 1, 1, 1);
		}
	}

	private void setNormalEditTextPadding(RelativeLayout relativeLayout) {
		if (relativeLayout != null) {
			relativeLayout.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Closes the dialog held in the activity's dialog field, which the service-text click set when
	 * it created the dialog.
	 */
	private class ClauseClickListener implements View.OnClickListener {
		private ClauseClickListener() {

		}

		public void onClick(View arg0) {
			RegisterActivity.this.dialog.dismiss();
			KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_COPYRIGHT_ID, Constant.VIEW_PAGE_COPYRIGHT_BTN_ID, Constant.STATE_SUCCESS, 0);
		}

	}

	/**
	 * Checks run in order: terms accepted, user-name pattern, password pattern, then network
	 * available with no registration pending; each failure shows feedback and returns before any
	 * request is built.
	 */
	private void registerAccount() {
		String passport = passport_et.getText().toString();
		String password = password_et.getText().toString();
		if (!declare_Checkbox.isChecked()) {
			showToast(ResourceUtil.getStringId(this, "ks_clause_tip"),
					Toast.LENGTH_SHORT);
			return;
		}
		if (!StringUtil.isLoginUsrNamePatternOk(passport)) {

			setErrorPassport(this.getText(
					ResourceUtil.getStringId(this, "ks_usrname_pattern_error"))
					.toString());
			// Each validation failure is logged through both KInfocHelper and InfocReport, and the
			// local path marker is set to the register-button path.
			KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID,
					Constant.STATE_ERR_USRNAME, Constant.REQUEST_REGISTER_ID);
			AccountFileLocalManager
					.getInstance()
					.setPath(Constant.CONFIRM_REGISTERBTN_PATHID);
			InfocReport(Constant.STATE_ERR_USRNAME);
			return;
		}
		if (!StringUtil.isRegPasswordPattern(password)) {
			setErrorPassword(this.getText(
					ResourceUtil.getStringId(this, "ks_usrpsw_pattern_error"))
					.toString());
			KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, Constant.STATE_ERR_PSW, Constant.REQUEST_REGISTER_ID);
			AccountFileLocalManager.getInstance().setPath(Constant.CONFIRM_REGISTERBTN_PATHID);
			InfocReport(Constant.STATE_ERR_PSW);
			return;
		}
		// When the network is up but a registration is already pending (isreg), control falls to
		// the else branch and shows the network-unavailable toast.
		if (NetWorkConnectUtil.isNetworkAvailable(this) && !isreg) {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			// hid is an MD5 of the device IMEI and password an MD5 of its bytes, each URL-encoded,
			// and time is in Unix seconds; sign is computed over the map last, after every other
			// entry is in place.
			String imei = SystemUtils.getIMEI(this);
			hm.put("hid",
					URLEncoder.encode(SystemUtils.getMD5(imei.getBytes())));
			hm.put("passport", URLEncoder.encode(passport));
			hm.put("password",
					URLEncoder.encode(SystemUtils.getMD5(password.getBytes())));
			hm.put("oldpassport", URLEncoder.encode(""));
			hm.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
			hm.put("time", (System.currentTimeMillis() / 1000) + "");
			hm.put("sign", SystemUtils.getSign(hm));
			// tempaccount keeps the typed password so the login view can be refilled if the later
			// login fails.
			if (tempaccount != null) {
				tempaccount.setPassport(passport);
				tempaccount.setPassword(password);
			}
			// The form is hidden and the loading view shows a spinner with the user name in font
			// markup above the loading text; Html.fromHtml parses it and the result is passed on
			// as a plain String.
			main_layout.setVisibility(View.GONE);
			mInfoLoadingView.setVisibility(View.VISIBLE);
			mInfoLoadingView
					.setStateImageViewVisible(View.GONE);
			mInfoLoadingView
					.setProgressBarVisible(View.VISIBLE);
			String logingtext = this.getString(ResourceUtil.getStringId(this,
					"ks_usr_account"))
					+ "<font color=#" + "3584d8" + ">" + passport + "</font>"
					+ "<br/>"
					+ this.getString(ResourceUtil.getStringId(this,
							"ks_reg_loading_text"));
			mInfoLoadingView.SetLoadingText(Html.fromHtml(logingtext)
					.toString());

			// The timeout is queued right after sending and isreg is set last; the reply or the
			// timeout clears both.
			AccountHttpManager.getInstance().send(ViewID.ViewID_REGISTER,
					this, AccountMsgActionId.REGISTER_ACCOUNT, hm);
			startRegisterHandleTimeout();
			isreg = true;
		}

		else {
			showToast(ResourceUtil.getStringId(this, "ks_network_invailable"),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResult(int viewId, int actionId, Response response) {
		HashMap<String, Object> map;
		switch (actionId) {
		case AccountMsgActionId.CHECK_REG_PASSPORT:
			if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& response.getObj() != null
					&& response.getObj() instanceof HashMap) {
				map = (HashMap<String, Object>) response.getObj();
				// The text shown is resolved from the statecode through StatusUtil.getResId, and
				// the button stays disabled until the name is edited.
				if (map.containsKey("statecode")) {
					int stateCode = (Integer) map.get("statecode");

					if (stateCode != Constant.STATE_SUCCESS) {
						String errorstring = null;
						if (map.containsKey("errormsg")) {
							errorstring = (String) map.get("errormsg");
						}
						setErrorPassport(this.getText(
								StatusUtil.getResId(this, stateCode))
								.toString());
						registe_btn.setEnabled(false);
						isresetbutton = true;
						registe_btn
								.setBackgroundResource(ResourceUtil
										.getDrawableId(this,
												"ks_reg_enable_click_bg"));
					}

				}

			}
			break;
		// On success the response object is posted to the handler as MSG_LOGIN, so handleMessage
		// finishes the login; on failure the login view opens with tempaccount and view_state 0.
		case AccountMsgActionId.Login:
			if (message != null) {
				UiInstance.getInstance().removeMessageToHandler(message);
			}
			AccountFileLocalManager.getInstance().setPath(Constant.CONFIRM_REGISTERBTN_PATHID);
			islogin = false;
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				Message msg = Message.obtain();
				msg.what = Constant.MSG_LOGIN;
				msg.obj = response.getObj();
				UiInstance.getInstance().sendMessageToHandler(msg, this);
			} else {
				HashMap<String, Object> param = new HashMap<String, Object>();
				if (tempaccount != null) {
					param.put(Constant.EXTRA_ACCOUNT, tempaccount);
				}
				param.put("view_state", 0);
				UiInstance.getInstance().activeView(ViewID.ViewID_Login, param, null,
						this);
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, 0, Constant.REQUEST_LOGIN_ID);
			}
			break;
		case AccountMsgActionId.REGISTER_ACCOUNT:
			if (message != null) {
				UiInstance.getInstance().removeMessageToHandler(message);
			}
			isreg = false;
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				map = (HashMap<String, Object>) response.getObj();
				int stateCode = (Integer) map.get("statecode");
				// Name errors (STATE_ERR_USRNAME, STATE_ERR_USR_EXIST) restore the form, mark the
				// name field and disable the button until the name is edited; other non-success
				// codes show a toast and restore the form.
				switch (stateCode) {
				case Constant.STATE_ERR_USRNAME:
				case Constant.STATE_ERR_USR_EXIST:
					KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, stateCode, Constant.REQUEST_REGISTER_ID);
					AccountFileLocalManager.getInstance().setPath(Constant.CONFIRM_REGISTERBTN_PATHID);
					InfocReport(stateCode);

					main_layout.setVisibility(View.VISIBLE);
					setErrorPassport(this.getText(
							StatusUtil.getResId(this, stateCode))
							.toString());
					registe_btn.setEnabled(false);
					isresetbutton = true;
					registe_btn
							.setBackgroundResource(ResourceUtil.getDrawableId(
									this, "ks_reg_enable_click_bg"));
					mInfoLoadingView
							.setVisibility(View.GONE);

					break;
				// Success moves straight to login: tempaccount becomes the server's Account, the
				// loading view shows its passport with the success text, and a Login request is
				// sent with the account's mutk and an empty password, followed by the login
				// timeout and islogin.
				case Constant.STATE_SUCCESS:
					Account account = (Account) map
							.get(Constant.EXTRA_ACCOUNT);
					tempaccount = account;
					main_layout.setVisibility(View.GONE);
					mInfoLoadingView.setVisibility(View.VISIBLE);
					mInfoLoadingView
							.setStateImageViewVisible(View.VISIBLE);
					mInfoLoadingView
							.setProgressBarVisible(View.GONE);
					String logingtext = "<font color=#" + "3584d8" + ">"
							+ account.getPassport() + "</font>" + "<br/>"
							+ this.getString(ResourceUtil.getStringId(this,
									"ks_reg_loading_success"));
					mInfoLoadingView.SetLoadingText(Html.fromHtml(logingtext)
							.toString());
					HashMap<String, Object> hm = new HashMap<String, Object>();
					String imei = SystemUtils.getIMEI(this);
					hm.put("passport",
							URLEncoder.encode(account.getPassport()));
					hm.put("hid", URLEncoder.encode(SystemUtils.getMD5(imei
							.getBytes())));
					hm.put("mutk", URLEncoder.encode(account.getMutk()));
					hm.put("password", URLEncoder.encode(""));
					hm.put("supplier_id", CpInfoManager.getInstance()
							.getSupplierId());
					hm.put("time",
							(System.currentTimeMillis() / 1000) + "");
					hm.put("sign", SystemUtils.getSign(hm));
					AccountHttpManager.getInstance().send(
							ViewID.ViewID_REGISTER, this,
							AccountMsgActionId.Login, hm);
					startLoginHandleTimeout();
					islogin = true;
					break;
				default:
					KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, stateCode, Constant.REQUEST_REGISTER_ID);
					AccountFileLocalManager.getInstance().setPath(Constant.CONFIRM_REGISTERBTN_PATHID);
					InfocReport(stateCode);
					Toast.makeText(this, StatusUtil.getResId(this, stateCode),
							Toast.LENGTH_LONG).show();
					main_layout.setVisibility(View.VISIBLE);
					mInfoLoadingView.setVisibility(View.GONE);
					break;
				}
			} else {
				// A failed transport response reports state 0 and only restores the form, without
				// a toast.
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, 0, Constant.REQUEST_REGISTER_ID);
				InfocReport(0);
				main_layout.setVisibility(View.VISIBLE);
				mInfoLoadingView.setVisibility(View.GONE);
			}
			break;

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && msg.obj instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			int stateCode = (Integer) map.get("statecode");
			if (stateCode == Constant.STATE_SUCCESS) {
				KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, stateCode, Constant.REQUEST_LOGIN_ID);
				InfocReport(stateCode);
				Account account = (Account) map
						.get(Constant.EXTRA_ACCOUNT);
				// On success the account is marked official, saved to local storage and the user
				// list refreshed before the SDK is told of the login and all views are cleared.
				account.setIsofficial(true);
				Constant.ISOFFICIAL = true;
				AccountFileLocalManager.getInstance().saveAccountToFile(
						account);
				AccountFileLocalManager.getInstance().refreshUsrList();
				if (account != null) {
					KSGameSdkManager.getInstance().notifyLoginResult(true,
							account.getUid(), account.getMutk(),
							account.getGuid(), Constant.ACTION_LOGIN);
					UiInstance.getInstance().clearView();
				}

			} else {
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, stateCode, Constant.REQUEST_LOGIN_ID);
				InfocReport(stateCode);
				// A non-success login state is reported to the SDK as a failed login with no
				// account data.
				KSGameSdkManager.getInstance().notifyLoginResult(false, null,
						null, null, Constant.ACTION_LOGIN);
			}
		} else if (msg != null
				&& Constant.MSG_LOGIN_TIMEOUT == msg.what) {
			// login request timed out
			if (this.islogin && !isFinishing()) {
				islogin = false;
				// The pending Login request for this view is cleared in AccountHttpManager, the
				// form is restored, and the SDK is told the login failed.
				AccountHttpManager.getInstance().clear(ViewID.ViewID_REGISTER, AccountMsgActionId.Login);
				main_layout.setVisibility(View.VISIBLE);
				mInfoLoadingView.setVisibility(View.GONE);
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, Constant.STATE_ERR_TIMEOUT, Constant.REQUEST_LOGIN_ID);
				InfocReport(Constant.STATE_ERR_TIMEOUT);
				KSGameSdkManager.getInstance().notifyLoginResult(false, null,
						null, null, Constant.ACTION_LOGIN);
			}
		} else if (msg != null
				&& Constant.MSG_REGISTER_TIMEOUT == msg.what) {
			// register request timed out
			if (this.isreg && !isFinishing()) {
				// The register timeout also reports a failed login to the SDK, and resets isreg
				// last so that a new submit is allowed.
				AccountHttpManager.getInstance().clear(ViewID.ViewID_REGISTER, AccountMsgActionId.REGISTER_ACCOUNT);
				main_layout.setVisibility(View.VISIBLE);
				mInfoLoadingView.setVisibility(View.GONE);
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_REGISTER_ID, Constant.VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID, Constant.STATE_ERR_TIMEOUT, Constant.REQUEST_REGISTER_ID);
				InfocReport(Constant.STATE_ERR_TIMEOUT);
				KSGameSdkManager.getInstance().notifyLoginResult(false, null,
						null, null, Constant.ACTION_LOGIN);
				isreg = false;
			}
		}

	}

	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void onStateChange(int state, int viewId, int actionId,
			long progressData, long totalData) {
	}

	/**
	 * Reports the manual-registration source with the given state and the current user-name text,
	 * or null when the field or its text is unavailable.
	 */
	private void InfocReport(int state) {
		String passport = null;
		if (passport_et != null && passport_et.getText() != null) {
			passport = passport_et.getText().toString();
		}
		KInfocHelper.reportSource(Constant.MANUAL_REGISTER_ACTIVEID, AccountFileLocalManager.userType,
				state, passport);

	}

	/**
	 * Both timeout starters create a fresh Message, store it in message (replacing any earlier
	 * one) and queue it after MSG_TIMEOUT_TIME through UiInstance, with this activity as the
	 * target.
	 */
	private void startLoginHandleTimeout() {
		message = new Message();
		message.what = Constant.MSG_LOGIN_TIMEOUT;
		UiInstance.getInstance().sendMessageDelayedToHandler(message,
				Constant.MSG_TIMEOUT_TIME, this);
	}

	private void startRegisterHandleTimeout() {
		message = new Message();
		message.what = Constant.MSG_REGISTER_TIMEOUT;
		UiInstance.getInstance().sendMessageDelayedToHandler(message,
				Constant.MSG_TIMEOUT_TIME, this);
	}

}
