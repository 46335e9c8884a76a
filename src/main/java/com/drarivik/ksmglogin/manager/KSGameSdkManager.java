/*
 * Entry point a game calls to run the SDK: init, login, entering the game, logout, quit, pay and
 * teardown, with results sent to registered IKSGameSdkCallback listeners. A lazily created
 * singleton keeps the Context from init and the current game-world Activity, which each public
 * call replaces. It also keeps isInit and isLogin flags that gate the public actions. init reads
 * manifest meta-data through CpInfoManager and continues only when that succeeds: it registers a
 * connectivity receiver, starts reporting, and posts a config request whose reply supplies the
 * params quit later passes on. notifyQuit tears everything down after 200 ms through destory.
 */
package com.drarivik.ksmglogin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.broadcast.ConnectionChangedReceiver;
import com.drarivik.ksmglogin.common.CrashHandler;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.inteface.IKSGameSdkCallback;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.logic.manager.AccountHttpManager;
import com.drarivik.ksmglogin.logic.manager.HttpDataListener;
import com.drarivik.ksmglogin.logic.manager.accountmsg.AccountMsgActionId;
import com.drarivik.ksmglogin.manager.entity.GameLifeTimer;
import com.drarivik.ksmglogin.manager.entity.GameType;
import com.drarivik.ksmglogin.ui.account.AutoLoginDialog;
import com.drarivik.ksmglogin.ui.account.ImageManager;
import com.drarivik.ksmglogin.ui.account.LoginSuccessToast;
import com.drarivik.ksmglogin.ui.floatwindow.WindowHelper;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.RootUtils;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KSGameSdkManager {
    private final String TAG = "KSGameSdkManager";
    private static KSGameSdkManager mManager = null;

    public static synchronized KSGameSdkManager getInstance() {
        if (null == mManager) {
            mManager = new KSGameSdkManager();
        }
        return mManager;
    }

    private Context mInitContext;                                       // 初始化传入的Context，只用于初始化模块使用
    private Context mGameWorldContext;                                  // 当前游戏世界界面，所有UI相关Context使用该对象

    private ConnectionChangedReceiver mConnectionChangedReceiver;		// 注册网络变化的receiver
    /**
     * Created in init; entryGame stamps the entry time on it.
     */
    private GameLifeTimer mGameLifeTimer;
    /**
     * Set true only by a successful notifyLoginResult; cleared by logout, a failed result,
     * destory, and a rejected init call.
     */
    private boolean isLogin = false;
    /**
     * Set true only at the end of a successful init and cleared by destory, so a failed init can
     * be retried.
     */
    private boolean isInit = false;
    /**
     * Created on first registration; a listener already in the list is not added again.
     */
    public ArrayList<IKSGameSdkCallback> mIksGameSdkCallbacks;          // 注册的回调接口列表

    /**
     * The casts to Activity in later methods rely on this check.
     */
    private void checkContext(Context ctx) {
        if (!(ctx instanceof Activity)) {
            throw new RuntimeException("You should set a context from Activity!");
        }
    }

    /**
     * SDK初始化
     *
     * @param ctx    设置Activity的Context
     * @param callback SDK的各种状态通知
     */
    public void init(Context ctx, IKSGameSdkCallback callback) {
        // A repeat init after success, or null arguments, only clears isLogin and returns.
        if (isInit || null == ctx || null == callback) {
            isLogin = false;
            return;
        }

        // Runs before any field is set, so a non-Activity context throws and leaves the state
        // untouched.
        checkContext(ctx);
        mInitContext = ctx;

        setGameWorldContext(ctx);

        // CpInfoManager needs this context before initMetaData can read the package.
        CpInfoManager.getInstance().init(getInitContext());

        // 取meta-data相关信息
        if (CpInfoManager.getInstance().initMetaData()) {
            SdkSharePreferences.init(getInitContext());
            // 初始化网络变化receiver
            initConnectionChangedReceiver();

            // The callback is registered only once the meta-data check has passed.
            registerKSGameSdkCallback(callback);
            mGameLifeTimer = new GameLifeTimer();

            CrashHandler.getInstance().initialize();

            KInfocHelper.initFile(getInitContext());
            KInfocHelper.init(getInitContext());

            KSLog.debug(TAG, "remove file data to new file start!");

            // The result is discarded; the call only makes sure the singleton exists before
            // userType is read below.
            AccountFileLocalManager.getInstance();

            KInfocHelper.reportTabShow(Constant.SDK_INIT_ID);

            KInfocHelper.reportSource(Constant.SDK_INIT_ACTIVEID, AccountFileLocalManager.userType, Constant.STATE_SUCCESS,
                    null);
            KInfocHelper.reportAppsourcedata();
            // 摇一摇截图上报开启
            if (SdkSharePreferences.isActiveShakeScreenShot()) {
                KInfocHelper.reportSource(
                        Constant.SCREEN_SHOT_ACTIVEID,
                        AccountFileLocalManager.userType, Constant.STATE_SH_ENABLE, "");
            }

            // Set before the config request is posted, so the notify methods are active from here
            // on.
            isInit = true;

            // 获取游戏全局配置消息
            UiInstance.getInstance().postRunnableToHandler(new Runnable() {

                @Override
                public void run() {
                    sendConfigRequest();
                }
            });

            // 开启截图功能
            if (RootUtils.isMobileRoot() && SdkSharePreferences.isActiveShakeScreenShot()) {
                ScreenShotManager.getInstance().activeShakeShot(ctx);
            }
        } else {
            // isInit stays false, so every other public method returns at once.
            showToast("ks_meta_data_invaild");
        }
    }

    private void sendConfigRequest() {
        // Without a network no request is sent, so mLogoutParams stays null and quit passes null
        // to the logout view.
        if (NetWorkConnectUtil.isNetworkAvailable(mInitContext)) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
            hm.put("version", Constant.GAME_SDK_VERSION);
            // getSign receives the map as it stands here, holding only supplier_id and version.
            hm.put("sign", SystemUtils.getSign(hm));
            // GET_PHONE_REG_INFO must match the case handled in mHttpDataListener.
            AccountHttpManager.getInstance().send(ViewID.ViewID_Quick_start,
                    mHttpDataListener, AccountMsgActionId.GET_PHONE_REG_INFO, hm);
        }
    }

    /**
     * Only GET_PHONE_REG_INFO is handled; replies for other action ids are ignored.
     */
    private HttpDataListener mHttpDataListener = new HttpDataListener() {

        @Override
        public void onResult(int viewId, int actionId, Response response) {
            switch (actionId) {
                case AccountMsgActionId.GET_PHONE_REG_INFO: {
                    if (response.getResponseCode() == Response.ResponseCode.Succeed) {
                        HashMap<String, Object> map = (HashMap<String, Object>) response.getObj();
                        if (null != map) {
                            // Expects an Integer "statecode". Only STATE_SUCCESS replaces the stored
                            // logout params.
                            int stateCode = (Integer) map.get("statecode");
                            if (stateCode == Constant.STATE_SUCCESS) {
                                // The old params are dropped first, so a successful reply without
                                // "signout_config" leaves mLogoutParams null.
                                if (mLogoutParams != null) {
                                    mLogoutParams.clear();
                                    mLogoutParams = null;
                                }

                                if (map.containsKey("signout_config")) {
                                    mLogoutParams = (HashMap<String, Object>) map
                                            .get("signout_config");

                                    // 图片加载
                                    String url = (String) mLogoutParams.get("banner_img");
                                    // A non-empty banner URL is requested ahead of time through
                                    // ImageManager.
                                    if (!TextUtils.isEmpty(url)) {
                                        ImageManager.getInstance().request(url);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            }

        }

        @Override
        public void onStateChange(int state, int viewId, int actionId, long progressData, long totalData) {

        }
    };

    /**
     * Null until a successful config reply; quit passes it to the logout view as is.
     */
    private HashMap<String, Object> mLogoutParams = null;

    /**
     * 主动登录
     * @param ctx    设置Activity的Context
     */
    public void login(Context ctx) {
        // Ignored before init, while already logged in, or with a null context.
        if (!isInit || isLogin() || null == ctx) {
            return;
        }

        checkContext(ctx);

        setGameWorldContext(ctx);

        // 登录前首先检查网络是否可用
        if (!NetWorkConnectUtil.isNetworkAvailable(getGameWorldContext())) {
            showToast("ks_network_invailable");
            // Listeners get a failed login with ACTION_NETWORK_ERROR and null ids; getInstance()
            // is this same singleton.
            getInstance().notifyLoginResult(false, null, null, null, Constant.ACTION_NETWORK_ERROR);
            return;
        }

        // With auto-login enabled the auto-login dialog runs. Otherwise the one-key view opens on the
        // game-world Activity.
        if (AccountFileLocalManager.getInstance().isAutoLogin()) {
            AutoLoginDialog.autoLogin(getGameWorldContext());
        } else {
            Activity activity = (Activity) getGameWorldContext();
            if (null != activity) {
                UiInstance.getInstance().activeView(ViewID.ViewID_Quick_start, null, null, activity);
            }
        }
    }

    /**
     * 通知进入游戏
     */
    public void entryGame(Context ctx) {
        // Only valid once logged in; the float windows change before the entry time is recorded.
        if (!isInit || !isLogin() || null == ctx) {
            return;
        }
        checkContext(ctx);
        setGameWorldContext(ctx);
        setFloatButtonUiOnEntryGame(getGameWorldContext());
        mGameLifeTimer.setEntryTime(System.currentTimeMillis());
    }

    /**
     * 调用登出
     */
    public void logout(Context ctx) {
        // Does not require a logged-in state.
        if (!isInit || null == ctx) {
            return;
        }
        checkContext(ctx);
        setGameWorldContext(ctx);
        // Cleared before the switch view opens and before listeners get onLogout.
        isLogin = false;
        closeAllFloatWindows(getGameWorldContext());
        UiInstance.getInstance().activeView(ViewID.ViewID_SWITCH, null, null,
                (Activity) getGameWorldContext()); // 启动注销界面
        notifyLogout();
    }

    public void quit(Context ctx) {
        if (!isInit || null == ctx) {
            return;
        }
        checkContext(ctx);
        setGameWorldContext(ctx);
        // Only opens the logout view; teardown happens in notifyQuit and destory.
        UiInstance.getInstance().activeView(ViewID.ViewID_LOGOUT,
                mLogoutParams, null, (Activity) getGameWorldContext());
    }

    /**
     * 发起支付过程
     */
    public void pay(String cpparam, String money, String sid, String sname) {
        // Does not call checkContext; it uses the game-world context, which falls back to the init
        // context.
        if (!isInit) {
            return;
        }
        if (NetWorkConnectUtil.isNetworkAvailable(getGameWorldContext())) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("passport", Constant.PASSPORT);
            // 支付透传参数
            param.put("cpparam", cpparam);
            // 支付金额
            param.put("money", money);
            param.put("gid", CpInfoManager.getInstance().getGid());
            param.put("sid", sid);
            param.put("sname", sname);
            param.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
            param.put("imei", SystemUtils.getIMEI(getGameWorldContext()));
            param.put("version_code", Constant.GAME_SDK_VERSION);
            UiInstance.getInstance().activeView(ViewID.ViewID_PAYVIEW, param,
                    null, (Activity) getGameWorldContext()); // 启动购买界面
        } else {
            showToast("ks_network_invailable");
        }
    }

    /**
     * 初始化连接状态变化的广播
     */
    private void initConnectionChangedReceiver() {
        try {
            // Skips registration when a receiver already exists, so repeated calls register only
            // once.
            if (null != mConnectionChangedReceiver && null != getInitContext()) {
                return;
            }
            IntentFilter intentf = new IntentFilter();
            intentf.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            mConnectionChangedReceiver = new ConnectionChangedReceiver();
            // Registered on the init context; unInitConnectionChangedReceiver unregisters through
            // the same context.
            getInitContext().registerReceiver(mConnectionChangedReceiver, intentf);
        } catch (SecurityException ee) {
            KSLog.debug(TAG, ee.getMessage());
        }
    }

    /**
     * 反初始化连接状态变化的广播
     */
    private void unInitConnectionChangedReceiver() {
        try {
            if (null != mConnectionChangedReceiver && null != getInitContext()) {
                getInitContext().unregisterReceiver(mConnectionChangedReceiver);
                mConnectionChangedReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // An already-unregistered receiver is tolerated; any other IllegalArgumentException is
            // rethrown.
            if (!(e.getMessage().contains("Receiver not registered"))) {
                throw e;
            }
        }
    }

    /**
     * strId is a string resource name resolved at run time through ResourceUtil, shown on the
     * game-world context.
     */
    private void showToast(String strId) {
        Toast.makeText(getGameWorldContext(),
                ResourceUtil.getStringId(getGameWorldContext(), strId),
                Toast.LENGTH_SHORT)
                .show();
    }

    private void closeAllFloatWindows(Context context) {
        WindowHelper.getInstance().removeWindows(context);
    }

    /**
     * 注册回调接口
     */
    public void registerKSGameSdkCallback(IKSGameSdkCallback callback) {
        if (null == mIksGameSdkCallbacks) {
            mIksGameSdkCallbacks = new ArrayList<IKSGameSdkCallback>();
        }

        if (mIksGameSdkCallbacks.contains(callback)) {
            return;
        }

        mIksGameSdkCallbacks.add(callback);
    }

    /**
     * 取消注册的回调接口
     */
    public void unRegisterKSGameSdkCallback(IKSGameSdkCallback callback) {
        // A no-op before init.
        if (isInit && null != mIksGameSdkCallbacks) {
            mIksGameSdkCallbacks.remove(callback);
        }
    }

    private void unRegisterKSGameSdkAllCallback() {
        if (null != mIksGameSdkCallbacks) {
            mIksGameSdkCallbacks.clear();
        }
    }

    /**
     * 通知登录结果
     */
    public void notifyLoginResult(boolean isSuccess, String uid, String mutk, String guid,
            int action) {
        if (!isInit) {
            return;
        }

        // On success the flag is set, a toast shows the passport, and the float window is chosen
        // by game type.
        if (isSuccess) {
            isLogin = true;
            LoginSuccessToast loginSuccessToast = new LoginSuccessToast(getGameWorldContext());
            loginSuccessToast.show(Constant.PASSPORT);
            setFloatButtonUiOnLoginResult(getGameWorldContext());
        } else {
            isLogin = false;
        }

        if (null != mIksGameSdkCallbacks) {
            for (IKSGameSdkCallback callback : mIksGameSdkCallbacks) {
                // Listeners receive guid before mutk, the reverse of this method's parameter
                // order.
                callback.onLoginResult(isSuccess, uid, guid, mutk);
            }
        }
    }

    /**
     * 通知注销
     * */
    public void notifyLogout() {
        if (!isInit) {
            return;
        }

        if (null != mIksGameSdkCallbacks) {
            for (IKSGameSdkCallback callback : mIksGameSdkCallbacks) {
                callback.onLogout();
            }
        }
    }

    /**
     * 通知退出，延迟执行销毁和退出回调
     * */
    public void notifyQuit() {
        if (!isInit) {
            return;
        }
        // After 200 ms destory runs first. Listeners then get onQuitGame, and only afterwards is
        // the list cleared, so every listener registered at that point is called once.
        UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable() {
            public void run() {
                destory();
                if (null != mIksGameSdkCallbacks) {
                    for (IKSGameSdkCallback callback : mIksGameSdkCallbacks) {
                        callback.onQuitGame();
                    }
                }
                unRegisterKSGameSdkAllCallback();
            }
        }, 200);
    }

    /**
     * 通知支付结果
     */
    public void notifyPayResult(boolean isSuccess) {
        if (!isInit) {
            return;
        }

        if (null != mIksGameSdkCallbacks) {
            for (IKSGameSdkCallback callback : mIksGameSdkCallbacks) {
                callback.onPayResult(isSuccess);
            }
        }
    }

    /**
     * 获取初始化SDK时传入的Context
     */
    public Context getInitContext() {
        return mInitContext;
    }

    /**
     * 获取游戏世界所在的界面，界面通过{@link #setGameWorldContext(Context)}设置
     * @return 设置过为游戏世界界面，没有则和{@link #getInitContext()} 相同
     */
    public Context getGameWorldContext() {
        if (null == mGameWorldContext) {
            return getInitContext();
        } else {
            return mGameWorldContext;
        }
    }

    /**
     * 设置游戏世界所在的界面
     */
    public void setGameWorldContext(Context ctx) {
        mGameWorldContext = ctx;
    }

    /**
     * 是否已登录
     */
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 退出SDK
     */
    public void destory() {
        // A no-op unless init completed and the init context is set.
        if (null == getInitContext() || !isInit) {
            return;
        }

        // Flags are cleared first so public calls stop. mInitContext and the listener list stay in
        // place, so init can run again.
        isLogin = false;
        isInit = false;
        unInitConnectionChangedReceiver();
        closeAllFloatWindows(getGameWorldContext());
        KInfocHelper.uninit(getInitContext());
        // 清空数据文件
        AccountFileLocalManager.getInstance().clear();

        // 清空自动登录对话框数据
        AutoLoginDialog.clear();

        // 停止截屏操作
        ScreenShotManager.getInstance().stopShakeShot();
    }

    private void setFloatButtonUiOnLoginResult(Context ctx) {
        // The game type string comes from meta-data as String.valueOf(int), so it parses. For
        // example, a missing KS_GAME_TYPE gives "0".
        int gameType = Integer.valueOf(CpInfoManager.getInstance().getGameType());
        // After login, the switch window is shown only for TYPE_NORMAL and
        // TYPE_ALLWAY_SUPPORT_KS_SWITCH_BUTTON; other types add nothing.
        switch (gameType) {
            case GameType.TYPE_NORMAL: {
                WindowHelper.getInstance().showSwitchWindow(ctx);
            } break;
            case GameType.TYPE_ALLWAY_SUPPORT_KS_SWITCH_BUTTON: {
                WindowHelper.getInstance().showSwitchWindow(ctx);
            } break;
            default: {
            } break;
        }
    }

    private void setFloatButtonUiOnEntryGame(Context ctx) {
        int gameType = Integer.valueOf(CpInfoManager.getInstance().getGameType());
        // Each listed type first removes all windows. TYPE_NO_SWITCH_AND_K_BUTTON then shows none,
        // TYPE_ALLWAY_SUPPORT_KS_SWITCH_BUTTON shows both switch and logo, and the others show
        // only the logo. Unlisted types leave the windows untouched.
        switch (gameType) {
            case GameType.TYPE_NORMAL: {
                WindowHelper.getInstance().removeWindows(ctx);
                WindowHelper.getInstance().showLogoWindow(ctx);
            } break;
            case GameType.TYPE_HAD_SWITCH_BUTTON_IN_WELCOM: {
                WindowHelper.getInstance().removeWindows(ctx);
                WindowHelper.getInstance().showLogoWindow(ctx);
            } break;
            case GameType.TYPE_FULL_AUTO_HAD_INNER_SWITCH_BUTTON: {
                WindowHelper.getInstance().removeWindows(ctx);
                WindowHelper.getInstance().showLogoWindow(ctx);
            } break;
            case GameType.TYPE_NO_SWITCH_AND_K_BUTTON: {
                WindowHelper.getInstance().removeWindows(ctx);
            } break;
            case GameType.TYPE_ALLWAY_SUPPORT_KS_SWITCH_BUTTON: {
                WindowHelper.getInstance().removeWindows(ctx);
                WindowHelper.getInstance().showSwitchWindow(ctx);
                WindowHelper.getInstance().showLogoWindow(ctx);
            } break;
            default: {
            } break;
        }
    }
}
