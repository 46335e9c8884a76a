/*
 * Lists the accounts saved on the device and logs in again with the tapped account's stored
 * passport and mutk token. A tap on an ordinary row sends a signed Login request through
 * AccountHttpManager and arms a delayed timeout message. The server result comes back in onResult,
 * which removes the pending timeout and passes successes to handleMessage through UiInstance's
 * handler. handleMessage then either saves the account and reports success to KSGameSdkManager, or
 * opens the login view and reports failure; the timeout branch takes the same failure path after
 * clearing the request. The isgetData flag is shared by these paths, so only one login runs at a
 * time and a timeout that fires after a result does nothing.
 */
package com.drarivik.ksmglogin.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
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
import com.drarivik.ksmglogin.ui.view.LoadingStateView;
import com.drarivik.ksmglogin.ui.view.TitlebarView;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own HTTP listener, row-click listener and UiInstance handler target, so requests,
 * taps and delayed messages all return to this same instance.
 */
public class SwitchActivity extends BaseUnCancelAbleDialogActivity implements HttpDataListener,SwitchAccountAdapter.SwitchItemClickListener,UiInstance.OnHandlerListener{

	/**
	 * Loaded from AccountFileLocalManager, reloaded by delnotifidataSetChange and emptied in
	 * onDestroy.
	 */
	private ArrayList<Account> dataList = null;
	private ListView switchaccount_list;
	private SwitchAccountAdapter switchadapter = null;
	private LoadingStateView mInfoLoadingView;
	private TitlebarView titlebarView;
	private LinearLayout switch_layout;
	
	/**
	 * Holds the pending timeout message so onResult can remove it before it fires.
	 */
	private Message message = null;
	/**
	 * True from the moment a login request is sent until its result or its timeout is handled;
	 * while it is true, further row taps send nothing.
	 */
	private boolean isgetData = false;
	public interface DelIconSelectedListener{
		public void OnSelected(Account mAccount);
	}
	
	/**
	 * Token and passport of the account being logged in; strPsp is also used for the failure and
	 * timeout reports.
	 */
	private String strPsw=null,strPsp=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		super.onCreate(savedInstanceState);
		// initview must run first: it sets the content view, and without it every findViewById in
		// initData would return null.
		initview();
		initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the base class.
		if(KeyEvent.KEYCODE_BACK == keyCode){
				this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initview() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewEntry = inflater.inflate(ResourceUtil.getLayoutId(this, "ks_switch_layout"), null);
		setContentView(viewEntry);
		switchaccount_list = (ListView) findViewById(ResourceUtil.getId(this, "switchaccount_list"));
	}

	private void initData() {
		mInfoLoadingView = (LoadingStateView)findViewById(ResourceUtil.getId(this, "ks_info_view"));
		mInfoLoadingView.initView();
		
		titlebarView = (TitlebarView) findViewById(ResourceUtil.getId(this, "titlebar_view"));
		titlebarView.initView();
		String textString = (String)getResources().getText(ResourceUtil.getStringId(this, "ks_switch_title"));
		titlebarView.setTitletext(textString);
		titlebarView.setLeftImageVisibility(View.INVISIBLE);
		titlebarView.setRightImageVisibility(View.INVISIBLE);
		
		switch_layout=(LinearLayout) findViewById(ResourceUtil.getId(this, "switch_layout"));
		
		//获取所有的账号
		dataList =  AccountFileLocalManager.getInstance().getAllUsrList();
		// The adapter gets this activity twice, as its context and as the SwitchItemClickListener
		// that receives taps on accounts.
		switchadapter = new SwitchAccountAdapter(this,this);
		
		switchadapter.notifyDataSetChanged(dataList);
		switchaccount_list.setDividerHeight(0);
		// The adapter itself is the ListView's item-click listener.
		switchaccount_list.setOnItemClickListener(switchadapter);
		switchaccount_list.setAdapter(switchadapter);

	}
	
	private void sendLoginRequest(Account account){
		if(!isgetData){
			HashMap<String,Object> params =  new HashMap<String,Object>();
			
			strPsw = account.getMutk();
			strPsp = account.getPassport();
			
			// An account without a token or passport is skipped with no message, and isgetData is
			// set only when a request is actually sent.
			if(strPsw!=null&&strPsp!=null){
				isgetData = true;
				params.put("passport", URLEncoder.encode(strPsp));
				// The password is sent empty; the login relies on the saved mutk token.
				params.put("password", URLEncoder.encode(""));
				params.put("mutk", URLEncoder.encode(strPsw));
				params.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
				// Unix time in seconds, for example 1234567890123 ms becomes "1234567890".
				params.put("time",(System.currentTimeMillis()/1000)+"");
				
				String imei = SystemUtils.getIMEI(this);
				// hid is the MD5 of the IMEI bytes, URL-encoded.
				params.put("hid", URLEncoder.encode(SystemUtils.getMD5(imei.getBytes())));
				
				// The signature covers every parameter put so far, so it must be added last; any
				// parameter added after it would be unsigned.
				params.put("sign", SystemUtils.getSign(params));
				AccountHttpManager.getInstance().send(ViewID.ViewID_SWITCH, this, AccountMsgActionId.Login, params);
				
				// Starts the 10 s timer only after the send. The timeout path cancels this same
				// request with clear(ViewID_SWITCH, Login).
				startHandleTimeout();
				
				// Hides the account list and shows a spinner naming the passport being logged in.
				findViewById(ResourceUtil.getId(this, "switch_layout")).setVisibility(View.GONE);
				mInfoLoadingView.setVisibility(View.VISIBLE);
				mInfoLoadingView.setStateImageViewVisible(View.GONE);
				mInfoLoadingView.setProgressBarVisible(View.VISIBLE);
				String accountString =getString(ResourceUtil.getStringId(this, "ks_usr_account"));
				mInfoLoadingView.SetLoadingText(Html.fromHtml(accountString + "<font color=#3584d8>"+ strPsp + "</font>" + "<br/>"+ getString(ResourceUtil.getStringId(this, "ks_loading"))).toString());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dataList!=null){
			dataList.clear();
		}
	}

	@Override
	public void onResult(int viewId, int actionId, Response response) {
		// Drops the pending timeout, so a result that has already arrived cannot later be followed
		// by the timeout path.
		if(message!=null){
			UiInstance.getInstance().removeMessageToHandler(message);
		}
		switch (actionId) {
			case AccountMsgActionId.Login:{
				isgetData = false;
				// This runs for every result of the login action, whether it succeeded or not.
				AccountFileLocalManager.getInstance().setPath(Constant.MANUAL_LOGIN_PATHID);
				if(response.getResponseCode() == Response.ResponseCode.Succeed){
					// A success is handed on to handleMessage with MSG_LOGIN, which reads the
					// statecode.
					Message msg = Message.obtain();
					msg.what = Constant.MSG_LOGIN;
					msg.obj = response.getObj();
					UiInstance.getInstance().sendMessageToHandler(msg, this);
				}else{
					// The list comes back, so the player can tap an account again.
					mInfoLoadingView.setVisibility(View.GONE);
					switch_layout.setVisibility(View.VISIBLE);
					// On failure the game is told right away, and the activity stays open.
					KSGameSdkManager.getInstance().notifyLoginResult(false, null, null, null , Constant.ACTION_LOGIN);
				}
				break;
			}
		}
	}

	@Override
	public void onStateChange(int state, int viewId, int actionId, long progressData, long totalData) {
	}

	@Override
	public void OnItemClick(Account account) {
		// The add-button row switches to the login view instead of logging in.
		if(account.isIsaddbutton()){
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put(LoginActivity.EXTRA_SWITCH_TYPE_CODE, true);
			// Opens the login view with the switch-type flag set to true.
			UiInstance.getInstance().activeView(ViewID.ViewID_Login, param, null, this);
			this.finish();
		}else{
			// With no network a toast is shown and isgetData stays unchanged, so the user can tap
			// again later.
			if (NetWorkConnectUtil.isNetworkAvailable(this)){
				sendLoginRequest(account);
			}else{
				showToast(ResourceUtil.getStringId(this, "ks_network_invailable") , Toast.LENGTH_SHORT);
			}
		}
	}
	@Override
	public void handleMessage(Message msg) {
		// MSG_LOGIN is the server result and MSG_LOGIN_TIMEOUT is the timeout posted by startHandleTimeout.
		if(msg!=null&&msg.what == Constant.MSG_LOGIN){
			if(msg.obj instanceof HashMap){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				// The result map must carry statecode as an Integer.
				int stateCode = (Integer)map.get("statecode");
				if(stateCode==Constant.STATE_SUCCESS){
					// On success: marks that an account switch happened, saves the account and
					// refreshes the stored user list.
					SdkSharePreferences.setSwitchAccount(true);
					Account account=(Account) map.get(Constant.EXTRA_ACCOUNT);
					Constant.ISOFFICIAL = true;
					AccountFileLocalManager.getInstance().saveAccountToFile(account);
					AccountFileLocalManager.getInstance().refreshUsrList();
					// For a non-official account, a per-passport counter keyed
					// passport+UNBOUND_LOGIN_TIME goes up by one, for example from 2 to 3.
					if(!account.isIsofficial()){
						String strFlag = account.getPassport()+Constant.UNBOUND_LOGIN_TIME;
						int time = SdkSharePreferences.getInt(strFlag);
						SdkSharePreferences.putInt(strFlag, ++time);
					}
					// 上报 kinfoc 登陆信息.
					KInfocHelper.reportSource(Constant.SWITCH_LOGIN_ACTIVEID,AccountFileLocalManager.userType,stateCode,account.getPassport());
					KSGameSdkManager.getInstance().notifyLoginResult(true, account.getUid(), account.getMutk(), account.getGuid() , Constant.ACTION_LOGIN);
					// After the game is notified, every SDK view is cleared.
					UiInstance.getInstance().clearView();
				}else{
					// The failure is reported only if a passport was captured when the request was
					// sent.
					if(strPsp != null){
						KInfocHelper.reportSource(Constant.SWITCH_LOGIN_ACTIVEID,AccountFileLocalManager.userType,stateCode,strPsp);
					}
					UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null, this);
					this.finish();
					KSGameSdkManager.getInstance().notifyLoginResult(false, null, null, null , Constant.ACTION_LOGIN);
				}
			}
		}else if(msg!=null&&Constant.MSG_LOGIN_TIMEOUT==msg.what){
			// Acts only while a request is outstanding and the activity is not already finishing.
			if(isgetData&&!isFinishing()){
				isgetData = false;
				AccountHttpManager.getInstance().clear(ViewID.ViewID_SWITCH,AccountMsgActionId.Login);
				if(mInfoLoadingView!=null&&mInfoLoadingView.getVisibility()==View.VISIBLE){
					mInfoLoadingView.setVisibility(View.GONE);
				}
				//超过10秒，点击已有账号登陆上报错误码处理
				if(strPsp != null){
					KInfocHelper.reportSource(Constant.SWITCH_LOGIN_ACTIVEID, AccountFileLocalManager.userType, Constant.STATE_ERR_TIMEOUT, strPsp);
				}
				
				UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null, this);
				this.finish();
				KSGameSdkManager.getInstance().notifyLoginResult(false, null, null, null , Constant.ACTION_LOGIN);
			}
		}
	}

	@Override
	public void delnotifidataSetChange() {
		// Reloads the whole list from AccountFileLocalManager rather than editing the current one
		// in place.
		dataList =  AccountFileLocalManager.getInstance().getAllUsrList();
		if(switchadapter != null){
			switchadapter.notifyDataSetChanged(dataList);
		}
	}
	
	/**
	 * After MSG_TIMEOUT_TIME ms this posts MSG_LOGIN_TIMEOUT to handleMessage.
	 */
	private void startHandleTimeout(){
		// A new Message is built for each request, and the field is replaced, so onResult always
		// removes the most recent one.
		message = new Message();
		message.what = Constant.MSG_LOGIN_TIMEOUT;
		UiInstance.getInstance().sendMessageDelayedToHandler(message,Constant.MSG_TIMEOUT_TIME, this);
	}
}
