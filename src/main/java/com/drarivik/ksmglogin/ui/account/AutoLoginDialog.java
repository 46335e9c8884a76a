/*
 * Logs in automatically as the newest locally stored account, using only static state. autoLogin
 * shows a loading dialog, sends a signed login request and arms a delayed timeout message. The
 * isGetData flag decides whether the response or the timeout handles the outcome. On success the
 * account is saved, preferences and the SDK manager are updated, and the views are cleared. On
 * failure, a network error or a timeout, the user goes to the login view. clear() resets all
 * static fields.
 */
package com.drarivik.ksmglogin.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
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
import com.drarivik.ksmglogin.util.DialogUtil;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.StatusUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class AutoLoginDialog {
	/**
	 * Created once from the first Activity passed in and reused until clear() nulls it.
	 */
	private static Dialog mLoadingDialog;
	/**
	 * Read again by the timeout handler, after autoLogin has returned.
	 */
	private static Account mAccount;
    //true:正在请求网络数据   false：没有请求网络数据
    private static boolean isGetData = false;
    /**
     * The pending timeout message, kept so onResult can cancel it.
     */
    private static Message msg = null;
	public static void autoLogin(final Context mContext) {
		// A null result means no stored account, and the else branch sends the user straight to
		// the login view.
		mAccount = AccountFileLocalManager.getInstance().getNewLocalUsrInfo();
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.getLoadingDlg((Activity)mContext);
		}
		mLoadingDialog.show();
		if (mAccount != null) {
			// Copied into a final so the callback uses this call's value, not whatever the static
			// holds later.
			final boolean isofficial=mAccount.isIsofficial();
			// Kept here too: clear() may drop mAccount before the answer comes.
			final String passport = mAccount.getPassport();
			isGetData=true;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("passport", URLEncoder.encode(mAccount.getPassport()));
			params.put("mutk",URLEncoder.encode(mAccount.getMutk()));
			// The password goes out as an empty encoded string; the request relies on passport and
			// mutk.
			params.put("password",URLEncoder.encode(""));
			params.put("supplier_id", CpInfoManager.getInstance()
					.getSupplierId());
			// Seconds, not milliseconds: for example 1700000000123 ms becomes "1700000000".
			params.put("time", System.currentTimeMillis() / 1000 + "");
			String imei = SystemUtils.getIMEI(mContext);
			params.put("hid", URLEncoder.encode(SystemUtils.getMD5(imei.getBytes())));
			// The signature is computed after every other parameter is in the map, so it covers
			// all of them.
			params.put("sign", SystemUtils.getSign(params));
			AccountHttpManager.getInstance().send(ViewID.ViewID_Login,
					new HttpDataListener() {

						@Override
						public void onResult(int viewId, int actionId,
								Response response) {
							//取消尚未触发的超时消息
							if(msg!=null){
								synchronized(msg){
									UiInstance.getInstance().removeMessageToHandler(msg);
								}
							}
							// Clearing the flag makes a timeout that is already queued do nothing.
							isGetData = false;
							AccountFileLocalManager.getInstance().setPath(Constant.AUTO_LOGIN_PATHID);
							// Only a Login answer with a non-null object is parsed; anything else
							// is handled as a network error. A non-HashMap object only dismisses
							// the dialog.
							if(actionId==AccountMsgActionId.Login&&response.getObj()!=null){
								if(response.getObj() instanceof HashMap<?, ?>){
									@SuppressWarnings("unchecked")
									HashMap<String,Object> parms=(HashMap<String, Object>) response.getObj();
									int statuscode=(Integer) parms.get("statecode");
									if(statuscode==Constant.STATE_SUCCESS){
										Account account = (Account) parms
												.get(Constant.EXTRA_ACCOUNT);
										// Carries the stored account's official flag onto the
										// returned account and into the global Constant flag
										// before saving.
										account.setIsofficial(isofficial);
										Constant.ISOFFICIAL=isofficial;
										AccountFileLocalManager.getInstance()
												.saveAccountToFile(account);
										KInfocHelper.reportButtonSuccess(0, 0, Constant.STATE_SUCCESS, Constant.REQUEST_LOGIN_ID);
										// When BIND_PHONE_CODE is 0, increments a per-passport
										// counter in preferences; for example a stored 2 becomes
										// 3.
										if(Constant.BIND_PHONE_CODE==0){
											String strFlag = account.getPassport() + Constant.UNBOUND_LOGIN_TIME;
											int value = SdkSharePreferences.getInt(strFlag);
											value++;
											SdkSharePreferences.putInt(strFlag, value);
										}
										SdkSharePreferences.setSwitchAccount(true);
										AccountFileLocalManager.getInstance()
												.refreshUsrList();
										KSGameSdkManager.getInstance().notifyLoginResult(
												true, account.getUid(),
												account.getMutk(),
												account.getGuid(),Constant.ACTION_LOGIN);
										KInfocHelper.reportSource(
												Constant.AUTO_LOGIN_ACTIVEID, AccountFileLocalManager.userType,
												statuscode, account.getPassport());
										UiInstance.getInstance().clearView();
									}else{
										KInfocHelper.reportButtonFailed(0, 0, statuscode, Constant.REQUEST_LOGIN_ID);
										KInfocHelper.reportSource(
												Constant.AUTO_LOGIN_ACTIVEID, AccountFileLocalManager.userType,
												statuscode, passport);
										Toast.makeText(mContext, StatusUtil.getResId(mContext, statuscode), Toast.LENGTH_SHORT).show();
										KSGameSdkManager.getInstance().notifyLoginResult(
												false, null, null,
												null,Constant.ACTION_LOGIN);
										UiInstance.getInstance().activeView(ViewID.ViewID_Login, null, null, (Activity)mContext);
									}
								}
								
							}else{
								// Reported with status 0, since no status code is available.
								KInfocHelper.reportSource(
										Constant.AUTO_LOGIN_ACTIVEID, AccountFileLocalManager.userType,
										0, passport);
								KSGameSdkManager.getInstance().notifyLoginResult(
										false, null, null,
										null,Constant.ACTION_LOGIN);
								Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "ks_net_error"), Toast.LENGTH_SHORT).show();
							}
							// Runs after every branch, so the dialog closes however the response
							// turned out.
							if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
								mLoadingDialog.dismiss();
							}
							
						}

						@Override
						public void onStateChange(int state,
								int viewId, int actionId, long progressData,
								long totalData) {
							
						}

					}, AccountMsgActionId.Login, params);
			// Armed after the request is sent; it fires after Constant.MSG_TIMEOUT_TIME unless
			// onResult removes it first.
			startLoginHandleTimeout(mContext);
		} else {
			mLoadingDialog.dismiss();
			UiInstance.getInstance().activeView(ViewID.ViewID_Login, null,
					null, (Activity)mContext);
		}

	}
	//超时问题，自动登录，超过10S没响应，就关闭dialog并跳到登录页
    private static void startLoginHandleTimeout(final Context mContext) {
        // A fresh Message each call, stored in msg so the response handler can remove it.
        msg = new Message();
        msg.what = Constant.MSG_LOGIN_TIMEOUT;
        UiInstance.getInstance().sendMessageDelayedToHandler(msg, Constant.MSG_TIMEOUT_TIME, new UiInstance.OnHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constant.MSG_LOGIN_TIMEOUT:
                        // Acts only if no response has arrived, because onResult clears isGetData.
                        if (isGetData) {
                            try {
                                isGetData = false;
                                // Asks AccountHttpManager to clear the login request for this view
                                // and action before closing the dialog.
                                AccountHttpManager.getInstance().clear(ViewID.ViewID_Login, AccountMsgActionId.Login);
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                                KInfocHelper.reportButtonFailed(0, 0, Constant.STATE_ERR_TIMEOUT, Constant.REQUEST_LOGIN_ID);
                                AccountFileLocalManager.getInstance().setPath(Constant.AUTO_LOGIN_PATHID);
                                KInfocHelper.reportSource(
                                        Constant.AUTO_LOGIN_ACTIVEID, AccountFileLocalManager.userType,
                                        Constant.STATE_ERR_TIMEOUT, mAccount.getPassport());
                            } catch (Exception e) {
                            } finally {
                                // In finally, so the login view opens even if a step above throws;
                                // the empty catch swallows the exception.
                                UiInstance.getInstance().activeView(ViewID.ViewID_Login, null,
                                        null, (Activity) mContext);
                            }
                        }
                        break;
                }
            }
        });
    }
	/**
	 * Resets all four statics, so the next autoLogin builds a new dialog for its own Activity.
	 * With msg null, a late response cannot remove a queued timeout, but isGetData false keeps
	 * that timeout from acting.
	 */
	public static void clear(){
		if(mLoadingDialog!=null){
			mLoadingDialog=null;
		}
		if(mAccount!=null){
			mAccount=null;
		}
        if (msg != null) {
            msg = null;
        }
        isGetData = false;
	}
}
