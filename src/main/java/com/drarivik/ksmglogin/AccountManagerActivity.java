/*
 * Runs a one-key registration and login screen shown as a dialog. A click asks the server over
 * HTTP to generate an account and then logs in with it. On success the account is saved locally
 * and the result goes to KSGameSdkManager; on failure or timeout the Login view opens and this one
 * closes. A second path takes a user name and password from a registration SMS, falling back to a
 * server recheck, then the SMS history, then account generation. Server replies arrive in
 * onResult, while timeouts, SMS events and login results are posted as Messages through UiInstance
 * and handled in handleMessage.
 */
package com.drarivik.ksmglogin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.activity.BaseUnCancelAbleDialogActivity;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.logic.manager.AccountHttpManager;
import com.drarivik.ksmglogin.logic.manager.HttpDataListener;
import com.drarivik.ksmglogin.logic.manager.accountmsg.AccountMsgActionId;
import com.drarivik.ksmglogin.logic.smscomponent.SmsMmsMessage;
import com.drarivik.ksmglogin.logic.smscomponent.SmsUtils;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallBack;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.account.LoginActivity;
import com.drarivik.ksmglogin.ui.view.LoadingStateView;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.StatusUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class AccountManagerActivity extends
		BaseUnCancelAbleDialogActivity implements HttpDataListener, UiInstance.OnHandlerListener {
	private final String TAG = "AccountManagerActivity";
	private String mSendPhoneNum = "106900000001";
	/**
	 * Sender numbers searched when the registration SMS is looked up in history; a successful
	 * GET_PHONE_REG_INFO reply replaces them.
	 */
	private String[] mReceivePhoneNum = { "10690000002", "10690000003" };
	private String mTargetSmsInfo = "SYZC#syyjzc";
	/**
	 * Sent as the "key" field of the phone-registration recheck request.
	 */
	private String mSendTime = "";

	/**
	 * These local what codes sit beside the Constant codes as keys in mSentMessages and as cases
	 * in handleMessage, so they must stay distinct from them.
	 */
	private final int MSG_PHONE_REGISTER_TIME_OUT_OR_FAIL = 21;
	private final int MSG_PHONE_REGISTER_SMS_GREP = 22;

	/**
	 * True while a GENERATE_ACCOUNT request is pending; it blocks a second request and lets the
	 * generate timeout act only while no reply has come.
	 */
	private boolean isGenerate = false;
	/**
	 * True while a login request is pending; the login timeout acts only while it is still set.
	 */
	private boolean islogin = false;
	private boolean isStopCountdown = false;
	private Account mAccount;
	private LinearLayout mMainLayout;
	private LoadingStateView mInfoLayout;// info layout
	private View mOneKeyLoginButton;
	private View mSelectOtherAccountText;
	/**
	 * Seconds shown by the registration countdown; each tick shows the value and then decrements
	 * it.
	 */
	private int mCount = 30;
	/**
	 * Marks the current login as coming from the SMS path, so failures and successes are reported
	 * under the phone-registration id.
	 */
	private boolean issmsLogin = false;

	/**
	 * Set once account generation starts; from then on incoming registration SMS are ignored.
	 */
	private boolean isWaitSmsTimeOut = false;
	private boolean isGotPhoneRegInfo = false;
	private boolean isClickedOneKeyReg = false;
	/** 已发出还未处理的延时消息，按what保存，取消时移除同一个Message */
	private HashMap<Integer, Message> mSentMessages = new HashMap<Integer, Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window background is made transparent before the base dialog activity and the layout
		// are set up.
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		super.onCreate(savedInstanceState);
		initParams();
		setupViews();
		KInfocHelper.reportTabShow(Constant.VIEW_PAGE_QUICK_LOGIN_ID);
	}

	private void initParams() {
		mAccount = new Account();
		IntentFilter filter = new IntentFilter(
				"com.drarivik.ksmglogin.ACTION_SEND_MESSAGE");
		// Must stay paired with the unregisterReceiver call in onDestroy, which runs
		// unconditionally.
		registerReceiver(mReceiver, filter);
	}

	private void setupViews() {
		setContentView(ResourceUtil.getLayoutId(AccountManagerActivity.this,
				"ks_one_key_reg_layout"));
		mMainLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "ks_main_layout"));
		mInfoLayout = (LoadingStateView) findViewById(ResourceUtil.getId(this,
				"ks_info_view"));
		// The loading view is initialised before showInfoView or the countdown write text into it.
		mInfoLayout.initView();
		mOneKeyLoginButton = findViewById(ResourceUtil.getId(this,
				"ks_btn_one_key_reg"));
		mSelectOtherAccountText = findViewById(ResourceUtil.getId(this,
				"ks_btn_another_account"));
		mOneKeyLoginButton.setOnClickListener(mOnClickListener);
		mSelectOtherAccountText.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are matched by identity because one listener serves both buttons.
			if (v == mOneKeyLoginButton) {
				showInfoView(
						getKsString("ks_one_key_login_text_info_reg_phone_ing"),
						true);
				oneKeyRegisterAccount();
			} else if (v == mSelectOtherAccountText) {// 选择其他方式登录
				// The Login view is opened and the choice recorded before finish, so the user
				// never lands on a closed screen.
				UiInstance.getInstance().activeView(ViewID.ViewID_Login, viewParam, null,
						AccountManagerActivity.this);
				AccountFileLocalManager.getInstance().setPath(Constant.CHOICE_OTHERUSER_LOGIN_PATHID);
				KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_OTHERLOGIN_BTN_ID, Constant.STATE_SUCCESS, 0);
				finish();
			}
		}
	};

	private ISmsMonitorCallBack mISmsMonitorCallBack = new ISmsMonitorCallBack() {

		@Override
		public void onReceiveMessageSuccess(String strMsg) {
			// An SMS arriving after account generation has started is dropped, so the two paths
			// never both log in.
			if(!TextUtils.isEmpty(strMsg) && !isWaitSmsTimeOut){
				// Halts the countdown loop at its next tick.
				isStopCountdown = true;
				Message message = new Message();
				message.what = MSG_PHONE_REGISTER_SMS_GREP;
				message.obj = strMsg;
				// Hands the text to the main-thread handler rather than parsing it inside the
				// callback.
				UiInstance.getInstance().sendMessageToHandler(message, AccountManagerActivity.this);
			}
		}

		@Override
		public void onReceiveMessageFail(String strMsg) {
			// Any failure, including a timeout, leads to a server recheck through
			// MSG_PHONE_REGISTER_TIME_OUT_OR_FAIL.
			Message message = new Message();
			message.what = MSG_PHONE_REGISTER_TIME_OUT_OR_FAIL;
			UiInstance.getInstance().sendMessageToHandler(message, AccountManagerActivity.this);
		}
	};

	// Extracts the user name and password from the registration SMS and logs in with them
	private void grepUserInfoAndLogin(String strSms) {
		// The countdown stops once an SMS is being handled, whatever the outcome.
		cancelMessage(Constant.MSG_PHONE_REG_COUNT_DOWN);
		String userNameFactor = getKsString("ks_one_key_login_sms_username_factor");
		String passwordFactor = getKsString("ks_one_key_login_sms_psw_factor");
		String alreadyRegFactor = getKsString("ks_one_key_login_sms_already_reg_factor");
		// Both markers must be present. For example, with markers U and P, the text "Uabc,Pxyz,"
		// gives the user name "abc" and the password "xyz".
		if (!TextUtils.isEmpty(strSms) && strSms.contains(userNameFactor)
				&& strSms.contains(passwordFactor)) {
			try {
				int indexUserName = strSms.indexOf(userNameFactor);
				int indexPassword = strSms.indexOf(passwordFactor);
				// Each field ends at the first comma after its marker. Without that comma indexOf
				// gives -1, substring throws, and the catch branch takes over.
				int indexMidDivider = strSms.indexOf(",", indexUserName);
				int indexEndDivider = strSms.indexOf(",", indexPassword);
				String userName = strSms.substring(
						indexUserName + userNameFactor.length(), indexMidDivider);
				String password = strSms.substring(
						indexPassword + passwordFactor.length(), indexEndDivider);
				// The passport is recorded before the login so that later reports can name it.
				mAccount.setPassport(userName);
				KSLog.info(TAG, userName);
				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(password)) {
					sendLoginRequest(userName, password);
				} else {
					generateAccount();
				}
			} catch (Exception e) {
				// Parsing failed, so the inbox history is tried next, and account generation only
				// if that also fails.
				KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID, AccountFileLocalManager.userType,
						Constant.STATE_ERR_SMS_USERINFO_TIMEOUT, mAccount.getPassport());
				showInfoView(
						getKsString("ks_one_key_login_text_info_find_history"),
						true);
				if (!findRegSmsHistoryFromIndexBox()) {
					showInfoView(
							getKsString("ks_one_key_login_text_info_reg_phone_fail"),
							true);
					generateAccount();
				}
			}
		} else if (!TextUtils.isEmpty(strSms)
				&& strSms.contains(alreadyRegFactor)) {
			// The SMS says the number is already registered, so the old registration message is
			// looked for in history.
			showInfoView(
					getKsString("ks_one_key_login_text_info_find_history"),
					true);
			if (!findRegSmsHistoryFromIndexBox()) {
				KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID, AccountFileLocalManager.userType,
						Constant.STATE_ERR_SMS_USERINFO_TIMEOUT, mAccount.getPassport());
				showInfoView(
						getKsString("ks_one_key_login_text_info_reg_phone_fail"),
						true);
				generateAccount();
			}
		} else {
			// Neither marker set was found, so the flow falls back to generating an account.
			KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID, AccountFileLocalManager.userType,
					Constant.STATE_ERR_SMS_USERINFO_TIMEOUT, mAccount.getPassport());
			showInfoView(
					getKsString("ks_one_key_login_text_info_reg_phone_fail"),
					true);
			generateAccount();
		}
	}

	/**
	 * Set while a history SMS is being parsed. It stops grepUserInfoAndLogin and this method from
	 * calling each other without end.
	 */
	private boolean isGrepHistory = false;

	/**
	 * Returns true only when a history SMS carrying both markers was found and passed on for
	 * parsing. Callers then skip their own fallback.
	 */
	private boolean findRegSmsHistoryFromIndexBox() {
		String userNameFactor = getKsString("ks_one_key_login_sms_username_factor");
		String passwordFactor = getKsString("ks_one_key_login_sms_psw_factor");
		// The search covers every number in mReceivePhoneNum and matches on the user-name marker.
		SmsMmsMessage sms = SmsUtils.findMsgBySenderAddress(
				AccountManagerActivity.this, mReceivePhoneNum, userNameFactor);
		if (sms != null && !isGrepHistory) {
			String smsStr = sms.getMessageBody();
			if (!TextUtils.isEmpty(smsStr) && smsStr.contains(userNameFactor)
					&& smsStr.contains(passwordFactor)) {
				// A history SMS that fails to parse looks here again: it is not read twice.
				isGrepHistory = true;
				grepUserInfoAndLogin(smsStr);
				isGrepHistory = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the registering text and then starts account generation; the other paths call it again
	 * to restart that flow.
	 */
	private void oneKeyRegisterAccount() {
		showInfoView(
				getKsString("ks_one_key_login_text_info_reg_phone"),
				true);
		generateAccount();
	}

	private void generateAccount() {
		// Without a network, or with a generate request already pending, only a toast is shown and
		// nothing is sent.
		if (NetWorkConnectUtil.isNetworkAvailable(this) && !isGenerate) {
			// From here on, registration SMS are ignored and the login is counted as a quick
			// login.
			isWaitSmsTimeOut = true;
			issmsLogin = false;
			isGenerate = true;
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("hid", SystemUtils.getIMEI(AccountManagerActivity.this));
			hm.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
			// The timestamp is in whole seconds, so 12345678 ms becomes "12345".
			hm.put("time", System.currentTimeMillis() / 1000 + "");
			// The signature is computed from the map as filled so far, so it is added last.
			hm.put("sign", SystemUtils.getSign(hm));
			AccountHttpManager.getInstance().send(ViewID.ViewID_Quick_start,
					AccountManagerActivity.this, AccountMsgActionId.GENERATE_ACCOUNT, hm);
			// If no reply clears isGenerate before MSG_TIMEOUT_TIME, MSG_GENERATE_TIMEOUT opens
			// the Login view.
			startGenerateHandleTimeout();
		} else {
			showToast(ResourceUtil.getStringId(this,
					"ks_network_invailable"), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Asks the server whether the phone registration went through. A success reply carries the
	 * mobile number and password, which go straight into sendLoginRequest.
	 */
	private void recheckPhoneReg() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("imsi",  KInfocHelper.getIMSI(this));
		hm.put("key", mSendTime);
		hm.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
		hm.put("version", Constant.GAME_SDK_VERSION);
		hm.put("sign", SystemUtils.getSign(hm));
		AccountHttpManager.getInstance().send(ViewID.ViewID_Quick_start,
				AccountManagerActivity.this, AccountMsgActionId.RE_CHECK_PHONE_REG, hm);
		// If no reply comes in time, MSG_RECHECK_PHONE_REG_TIME_OUT falls back to the history and
		// then to generation.
		startRecheckPhoneRegTimeOut();
	}
	
	private void getPhoneRegInfo() {
		// Without a network nothing is sent, and the current numbers stay in use.
		if (NetWorkConnectUtil.isNetworkAvailable(this)) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
			hm.put("version", Constant.GAME_SDK_VERSION);
			hm.put("sign", SystemUtils.getSign(hm));
			AccountHttpManager.getInstance().send(ViewID.ViewID_Quick_start,this, AccountMsgActionId.GET_PHONE_REG_INFO, hm);
		}
	}

	/**
	 * Sends a login from the SMS or recheck path. The password and the device id are MD5-hashed
	 * and then URL-encoded.
	 */
	private void sendLoginRequest(String strUserName, String strPasswrod) {
		// With an empty name or password no request is sent, but the login timeout below still
		// runs and later moves the user to the Login view.
		if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPasswrod)) {
			issmsLogin = true;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("passport", URLEncoder.encode(strUserName));
			params.put("mutk", URLEncoder.encode(""));
			params.put("password", URLEncoder.encode(SystemUtils
					.getMD5(strPasswrod.getBytes())));
			 params.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
			params.put("time", System.currentTimeMillis() / 1000 + "");
			String imei = SystemUtils.getIMEI(this);
			params.put("hid",
					URLEncoder.encode(SystemUtils.getMD5(imei.getBytes())));
			 // Signed last so that every other field is covered by the signature.
			 params.put("sign", SystemUtils.getSign(params));
			AccountHttpManager.getInstance().send(ViewID.ViewID_Quick_start, this, AccountMsgActionId.Login, params);
		}
		// Set before the timeout is armed, so MSG_LOGIN_TIMEOUT can tell whether a login is still
		// outstanding.
		islogin = true;
		startLoginHandleTimeout();
	}

	/**
	 * Receives every HTTP reply for this screen and branches on the action id. Each branch first
	 * cancels the timeouts its request armed, so a late timeout cannot act on a request that has
	 * finished.
	 */
	@Override
	public void onResult(int viewId, int actionId, Response response) {
		switch (actionId) {
		case AccountMsgActionId.Login:
			cancelMessage(Constant.MSG_PHONE_REG_COUNT_DOWN);
			cancelMessage(Constant.MSG_LOGIN_TIMEOUT);
			cancelMessage(Constant.MSG_GENERATE_TIMEOUT);
			cancelMessage(MSG_PHONE_REGISTER_TIME_OUT_OR_FAIL);
			cancelMessage(Constant.MSG_PHONE_REG_COUNT_DOWN);
			AccountFileLocalManager.getInstance().setPath(Constant.QUICK_LOGIN_PATHID);
			islogin = false;
			// On success the handling moves to handleMessage, which saves the account and closes
			// the screen.
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				Message msg = Message.obtain();
				msg.what = Constant.MSG_LOGIN;
				msg.obj = response.getObj();
				// onResult clears issmsLogin before the handler reads it, so it travels along.
				msg.arg1 = issmsLogin ? 1 : 0;
				UiInstance.getInstance().sendMessageToHandler(msg, this);
			} else {
				// On a failed request the report names phone registration or quick login, and then
				// the Login view replaces this screen.
				if (issmsLogin) {
					KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID,
							AccountFileLocalManager.userType, 0,
							mAccount.getPassport());
				} else {
					KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, 0, Constant.REQUEST_LOGIN_ID);
					KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
							AccountFileLocalManager.userType, 0,
							mAccount.getPassport());
				}
				UiInstance.getInstance()
						.activeView(ViewID.ViewID_Login, null, null, AccountManagerActivity.this);
				finish();
			}
			break;
		case AccountMsgActionId.GENERATE_ACCOUNT:
			cancelMessage(Constant.MSG_GENERATE_TIMEOUT);
			cancelMessage(Constant.MSG_PHONE_REG_COUNT_DOWN);
			// Cleared first so that generateAccount can be called again from any branch below.
			isGenerate = false;
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) response
						.getObj();
				// statecode is unboxed straight from the map, so a reply without it throws here.
				int stateCode = (Integer) map.get("statecode");
				switch (stateCode) {
				case Constant.STATE_SUCCESS:
					// mAccount is replaced by the server's account. If it is null no login is sent
					// and no timeout is armed.
					mAccount = (Account) map.get(Constant.EXTRA_ACCOUNT);
					if (mAccount != null) {
						String password = mAccount.getPassword();
						String passport = mAccount.getPassport();
						// The generated password is kept in clear text in Constant.PASSWORD; only
						// its MD5 hash goes into the request.
						Constant.PASSWORD = password;
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("passport", URLEncoder.encode(passport));
						hm.put(
								"password",
								URLEncoder
										.encode(SystemUtils
												.getMD5(password != null ? password
														.getBytes()
														: "".getBytes())));
						 hm.put("supplier_id",
						 CpInfoManager.getInstance().getSupplierId());
						hm.put("time", System.currentTimeMillis() / 1000 + "");
						hm.put("mutk", "");
						 hm.put("sign", SystemUtils.getSign(hm));
						AccountHttpManager.getInstance()
								.send(ViewID.ViewID_Quick_start, AccountManagerActivity.this, AccountMsgActionId.Login, hm);
						islogin = true;
						startLoginHandleTimeout();
					}
					issmsLogin = false;
					break;
				// Both generation errors close the screen, open the Login view and toast the
				// message for the state code.
				case Constant.STATE_ERR_GENERATE_FAIL:
				case Constant.STATE_ERR_GENERATE_OVER_TIME:
					UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null,
							AccountManagerActivity.this);
					KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, stateCode, Constant.REQUEST_GENCC_ID);
					AccountFileLocalManager.getInstance().setPath(Constant.QUICK_LOGIN_PATHID);
					KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
							AccountFileLocalManager.userType, stateCode,
							mAccount.getPassport());
					Toast.makeText(AccountManagerActivity.this, StatusUtil.getResId(AccountManagerActivity.this, stateCode), Toast.LENGTH_SHORT).show();
					finish();
					issmsLogin = false;
					break;
				// Any other state code also goes to the Login view, but without a toast.
				default:
					UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null,
							AccountManagerActivity.this);
					finish();
					AccountFileLocalManager.getInstance().setPath(Constant.QUICK_LOGIN_PATHID);
					KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
							AccountFileLocalManager.userType, stateCode,
							mAccount.getPassport());
					issmsLogin = false;
					break;
				}
			} else {
				// A failed request (not a failed state code) gets a network-error toast and the
				// same move to the Login view.
				Toast.makeText(this,
						ResourceUtil.getStringId(this, "ks_net_error"),
						Toast.LENGTH_SHORT).show();
				KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID, AccountFileLocalManager.userType,
						0, mAccount.getPassport());
				UiInstance.getInstance()
						.activeView(ViewID.ViewID_Login, null, null, AccountManagerActivity.this);
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, 0, Constant.REQUEST_GENCC_ID);
				finish();
			}
			break;
		case AccountMsgActionId.RE_CHECK_PHONE_REG:
			// The recheck replaced the countdown, so the countdown is stopped whatever the reply
			// says.
			isStopCountdown = true;
			cancelMessage(Constant.MSG_PHONE_REG_COUNT_DOWN);
			cancelMessage(Constant.MSG_RECHECK_PHONE_REG_TIME_OUT);
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) response
						.getObj();
				if(map != null){
					int stateCode = (Integer) map.get("statecode");
					if(stateCode == Constant.STATE_SUCCESS){
						String mobile = (String) map.get("mobile");
						String password = (String) map.get("password");
						// Returns early, so the issmsLogin that sendLoginRequest just set survives
						// the reset at the end of onResult.
						sendLoginRequest(mobile, password);
						return;
					} else {
						// A missing map, a failed state code and a failed request all take the
						// same fallback: history SMS first, then account generation.
						if(!findRegSmsHistoryFromIndexBox()){
							isStopCountdown = true;
							showInfoView(
									getKsString("ks_one_key_login_text_info_reg_phone_fail"),
									true);
							generateAccount();
						}
					}
				} else {
					if(!findRegSmsHistoryFromIndexBox()){
						isStopCountdown = true;
						showInfoView(
								getKsString("ks_one_key_login_text_info_reg_phone_fail"),
								true);
						generateAccount();
					}
				}
			} else {
				if(!findRegSmsHistoryFromIndexBox()){
					isStopCountdown = true;
					showInfoView(
							getKsString("ks_one_key_login_text_info_reg_phone_fail"),
							true);
					generateAccount();
				}
			}
			break;
		case AccountMsgActionId.GET_PHONE_REG_INFO:
			 if(response.getResponseCode() == Response.ResponseCode.Succeed){
				isGotPhoneRegInfo = true;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)response.getObj();
				if(map != null){
					int stateCode = (Integer)map.get("statecode");
					if(stateCode == Constant.STATE_SUCCESS){
						String sendNumber = (String)map.get("sendnumber");
						String receiveNumber = (String)map.get("receivenumber");
						mSendPhoneNum = sendNumber;
						// receivenumber is split on commas, so "a,b" gives the two senders "a" and
						// "b".
						mReceivePhoneNum = receiveNumber.split(",");
						if(isClickedOneKeyReg){
							oneKeyRegisterAccount();
						}
						return;
					} 
				}
			 }
			 // Reached on any failure. The fallback runs only if the user has already started
			 // one-key registration.
			 if(isClickedOneKeyReg){
				 if(!findRegSmsHistoryFromIndexBox()) {
					 isStopCountdown = true;
					 showInfoView(
					 getKsString("ks_one_key_login_text_info_reg_phone_fail"),
					 true);
					 generateAccount();
				 }
			 }
			break;
		default:
			break;
		}
		// Reset after every reply; the login path passes its value on in msg.arg1.
		issmsLogin = false;
	}

	@Override
	public void onStateChange(int state, int viewId, int actionId,
			long progressData, long totalData) {
	}

	/**
	 * Handles every Message this activity posts through UiInstance, whether immediate or delayed.
	 */
	@Override
	public void handleMessage(Message msg) {
		// The entry is dropped first, so a later cancelMessage for this code does not try to
		// withdraw a message that has already been delivered.
		mSentMessages.remove(msg.what);
		// Once the screen is closing, no message may start a request or open another view.
		if (isFinishing()) {
			return;
		}
		switch (msg.what) {
		case Constant.MSG_LOGIN:
			if (msg.obj != null && msg.obj instanceof HashMap) {
				// The flag is restored from arg1 because onResult has already cleared it.
				issmsLogin = msg.arg1 == 1;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				int stateCode = (Integer) map.get("statecode");
				if (stateCode == Constant.STATE_SUCCESS) {
					KInfocHelper.reportButtonSuccess(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, stateCode, Constant.REQUEST_LOGIN_ID);
					Account account = (Account) map
							.get(Constant.EXTRA_ACCOUNT);
					account.setIsofficial(false);
					Constant.ISOFFICIAL = false;
					AccountFileLocalManager.getInstance()
							.saveAccountToFile(account);
					AccountFileLocalManager.getInstance().refreshUsrList();
					// Counts logins per passport: the stored value under passport plus
					// UNBOUND_LOGIN_TIME goes up by one, so 2 becomes 3.
					String strFlag = account.getPassport() + Constant.UNBOUND_LOGIN_TIME;
					int time = SdkSharePreferences.getInt(strFlag);
					time += 1;
					SdkSharePreferences.putInt(strFlag, time);
					if (issmsLogin) {
						KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID,
								AccountFileLocalManager.userType, stateCode,
								account.getPassport());
					} else {
						KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
								AccountFileLocalManager.userType, stateCode,
								account.getPassport());
					}
					// The screen closes only after the SDK has been told of the successful login.
					if (account != null) {
						KSGameSdkManager.getInstance().notifyLoginResult(true,
								account.getUid(),
								account.getMutk(),
								account.getGuid(),
								Constant.ACTION_QUICK_LOGIN);
						finish();
					}
				} else if (stateCode == Constant.STATE_ERR_PSW) {
					if (issmsLogin) {
						KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID,
								AccountFileLocalManager.userType, stateCode,
								mAccount.getPassport());
					} else {
						KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, stateCode,
								Constant.REQUEST_LOGIN_ID);
						KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
								AccountFileLocalManager.userType, stateCode,
								mAccount.getPassport());
					}
					// On a password error, the Login view gets the account and the state code so
					// it can show the matching tip.
					KSGameSdkManager.getInstance().notifyLoginResult(false,
							null, null, null, Constant.ACTION_LOGIN);
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put(Constant.EXTRA_ACCOUNT, mAccount);
					param.put(LoginActivity.EXTRA_TIPS_TYPE_CODE, stateCode);
					UiInstance.getInstance().activeView(ViewID.ViewID_Login, param, null,
							AccountManagerActivity.this);
					finish();
				} else {
					// Any other state code shows a toast and reports failure but leaves this
					// screen open.
					Toast.makeText(this, StatusUtil.getResId(this, stateCode),
							Toast.LENGTH_SHORT).show();
					if (issmsLogin) {
						KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID,
								AccountFileLocalManager.userType, stateCode,
								mAccount.getPassport());
					} else {
						KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, stateCode,
								Constant.REQUEST_LOGIN_ID);
						KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
								AccountFileLocalManager.userType, stateCode,
								mAccount.getPassport());
					}
					KSGameSdkManager.getInstance().notifyLoginResult(false,
							null, null, null, Constant.ACTION_QUICK_LOGIN);
				}
			}
			break;
		case Constant.MSG_LOGIN_TIMEOUT:
			// Acts only if no login reply has cleared islogin; the pending request is dropped so a
			// late reply cannot follow.
			if (islogin && !isFinishing()) {
				AccountHttpManager.getInstance().clear(ViewID.ViewID_Quick_start, AccountMsgActionId.Login);
				UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null, this);
				if (issmsLogin) {
					KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID,
							AccountFileLocalManager.userType, Constant.STATE_ERR_TIMEOUT,
							mAccount.getPassport());
				} else {
					KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, Constant.STATE_ERR_TIMEOUT, Constant.REQUEST_LOGIN_ID);
					KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID,
							AccountFileLocalManager.userType, Constant.STATE_ERR_TIMEOUT,
							mAccount.getPassport());
				}
				KSGameSdkManager.getInstance().notifyLoginResult(false, null,
						null, null, Constant.ACTION_QUICK_LOGIN);
				finish();
			}
			break;
		case Constant.MSG_GENERATE_TIMEOUT:
			// Acts only if generation is still pending, and drops that request before it opens the
			// Login view.
			if (isGenerate && !isFinishing()) {
				AccountHttpManager.getInstance().clear(ViewID.ViewID_Quick_start, AccountMsgActionId.GENERATE_ACCOUNT);
				UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null, this);
				KInfocHelper.reportButtonFailed(Constant.VIEW_PAGE_QUICK_LOGIN_ID, Constant.VIEW_PAGE_QUICKLOGIN_BTN_ID, Constant.STATE_ERR_TIMEOUT, Constant.REQUEST_GENCC_ID);
				KInfocHelper.reportSource(Constant.QUICK_LOGIN_ACTIVEID, AccountFileLocalManager.userType,
						Constant.STATE_ERR_TIMEOUT, mAccount.getPassport());
				KSGameSdkManager.getInstance().notifyLoginResult(false, null,
						null, null, Constant.ACTION_QUICK_LOGIN);
				finish();
			}
			break;
		// Each tick schedules the next one, so the countdown runs until it is stopped or reaches
		// zero.
		case Constant.MSG_PHONE_REG_COUNT_DOWN:
			startRegPhoneCountDown();
			break;
		// The recheck got no reply in time; the history SMS is tried before a new account is
		// generated.
		case Constant.MSG_RECHECK_PHONE_REG_TIME_OUT:
			if (!findRegSmsHistoryFromIndexBox()) {
				isStopCountdown = true;
				showInfoView(
						getKsString("ks_one_key_login_text_info_reg_phone_fail"),
						true);
				generateAccount();
			}
			break;
		// Reached when the SMS callback reports failure or when the delay from
		// startRegPhoneTimeOut runs out.
		case MSG_PHONE_REGISTER_TIME_OUT_OR_FAIL:
			KInfocHelper.reportSource(Constant.PHONE_REG_ACTIVEID, AccountFileLocalManager.userType, Constant.STATE_ERR_SMS_USERINFO_TIMEOUT,
					mAccount.getPassport());
			recheckPhoneReg();
			break;
		// Only a String payload is parsed; any other payload is ignored.
		case MSG_PHONE_REGISTER_SMS_GREP:
			if(msg.obj != null && msg.obj instanceof String){
				String strMsg = (String)msg.obj;
				grepUserInfoAndLogin(strMsg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each timeout is recorded under its what code before it is sent, so cancelMessage can
	 * withdraw that same Message. Arming it again overwrites the record.
	 */
	private void startLoginHandleTimeout() {
		Message msg = new Message();
		msg.what = Constant.MSG_LOGIN_TIMEOUT;
		mSentMessages.put(msg.what, msg);
		UiInstance.getInstance().sendMessageDelayedToHandler(msg, Constant.MSG_TIMEOUT_TIME,
				this);
	}

	private void startGenerateHandleTimeout() {
		Message msg = new Message();
		msg.what = Constant.MSG_GENERATE_TIMEOUT;
		mSentMessages.put(msg.what, msg);
		UiInstance.getInstance().sendMessageDelayedToHandler(msg, Constant.MSG_TIMEOUT_TIME,
				this);
	}

	private void startRecheckPhoneRegTimeOut() {
		Message msg = new Message();
		msg.what = Constant.MSG_RECHECK_PHONE_REG_TIME_OUT;
		mSentMessages.put(msg.what, msg);
		UiInstance.getInstance().sendMessageDelayedToHandler(msg, Constant.MSG_TIMEOUT_TIME,
				this);
	}
	
	/**
	 * Unlike the others, this timeout is a fixed 30 seconds, which matches the 30 ticks of the
	 * countdown.
	 */
	private void startRegPhoneTimeOut() {
		Message msg = new Message();
		msg.what = MSG_PHONE_REGISTER_TIME_OUT_OR_FAIL;
		mSentMessages.put(msg.what, msg);
		UiInstance.getInstance().sendMessageDelayedToHandler(msg, 30 * 1000,
				this);
	}

	/**
	 * Shows mCount and reschedules while the decremented value is still zero or more. Starting
	 * from 30, it shows 30 down to 0, which is 31 updates one second apart.
	 */
	private void startRegPhoneCountDown() {
		if (!isStopCountdown) {
			mInfoLayout.SetLoadingText(getKsString("ks_one_key_login_text_info_reg_phone_ing")
					+ "(" + mCount + "秒)");
			mCount--;
			if (mCount >= 0) {
				Message msg = new Message();
				msg.what = Constant.MSG_PHONE_REG_COUNT_DOWN;
				mSentMessages.put(msg.what, msg);
				UiInstance.getInstance().sendMessageDelayedToHandler(msg, 1 * 1000,
						this);
			}
		}
	}

	/**
	 * Hides the main buttons and shows the loading view. An empty text keeps the previous text,
	 * and isLoading toggles the progress bar.
	 */
	private void showInfoView(String info, boolean isLoading) {
		if (!TextUtils.isEmpty(info)) {
			mInfoLayout.SetLoadingText(info);
		}
		if (isLoading) {
			mInfoLayout.setProgressBarVisible(View.VISIBLE);
		} else {
			mInfoLayout.setProgressBarVisible(View.GONE);
		}
		mMainLayout.setVisibility(View.GONE);
		mInfoLayout.setViewVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing if no message is recorded for the code, so calling it twice or for something
	 * never sent does no harm.
	 */
	private void cancelMessage(int what) {
		Message msg = mSentMessages.remove(what);
		if (msg != null) {
			UiInstance.getInstance().removeMessageToHandler(msg);
		}
	}
	
	/**
	 * Listens for the result of the send-message broadcast. Anything but RESULT_OK treats
	 * registration as failed and starts account generation.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.drarivik.ksmglogin.ACTION_SEND_MESSAGE".equals(action)){
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						break;
					default:
						showInfoView(getKsString("ks_one_key_login_text_info_reg_phone_fail"),true);
						generateAccount();
						break;
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stops the countdown and withdraws its pending tick so no tick runs after the screen is
		// destroyed.
		isStopCountdown = true;
		cancelMessage(Constant.MSG_PHONE_REG_COUNT_DOWN);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch is consumed here, so the base handling never sees it and the dialog
		// stays open.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
