/*
 * Demo screen that drives the game SDK through the shared manager singleton. On creation it loads
 * the ks_main layout, wires four buttons, registers a callback object with the manager and starts
 * a login. The start button enters the game once logged in and otherwise repeats init and login.
 * The pay button sends a fixed test order, and both the exit button and the back key ask the
 * manager to quit. Results come back only through the callback, which logs them and closes the
 * activity on quit.
 */
package com.drarivik.ksmglogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.inteface.IKSGameSdkCallback;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

/**
 * SDK测试Demo
 */
public class KSMGLoginActivity extends Activity {
    private String TAG = "KSMGLoginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time, so the names used here must exist
        // among the package's resources.
        setContentView(ResourceUtil.getLayoutId(
                KSMGLoginActivity.this, "ks_main"));

        setupViews();

        KSGameSdkManager.getInstance().init(KSMGLoginActivity.this, mIksGameSdkCallback);

        //登录
        KSGameSdkManager.getInstance().login(KSMGLoginActivity.this);
    }

    private void setupViews() {
        //此次为快速开始按钮
        findViewById(ResourceUtil.getId(KSMGLoginActivity.this, "start"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When not logged in, the same callback instance is registered again
                        // before login is retried, in the same order as in onCreate.
                        if (KSGameSdkManager.getInstance().isLogin()) {
                            //进入游戏
                            KSGameSdkManager.getInstance().entryGame(KSMGLoginActivity.this);
                        } else {
                            KSGameSdkManager.getInstance().init(KSMGLoginActivity.this, mIksGameSdkCallback);
                            KSGameSdkManager.getInstance().login(KSMGLoginActivity.this);
                        }
                    }
                });

        //购买
        findViewById(ResourceUtil.getId(KSMGLoginActivity.this, "start_pay"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String price = ((EditText) findViewById(ResourceUtil.getId(KSMGLoginActivity.this,
                                "money_edit"))).getText().toString();
                        // The typed text gets two zeros appended, so "12" becomes "1200" and "3.5"
                        // becomes "3.500". An empty field stays empty and is still passed to pay.
                        if (price != null && price.length() > 0) {
                            price = price + "00";
                        }
                        // The order serial, pay code and subject are fixed test values.
                        String orderSerial = "sfsafsxasfadfa12341dsaf";
                        String payCode = "20";
                        String subject = "测试名称";

                        KSGameSdkManager.getInstance().pay(orderSerial, price, payCode, subject);
                    }
                });

        //注销
        findViewById(ResourceUtil.getId(KSMGLoginActivity.this, "logout"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KSGameSdkManager.getInstance().logout(KSMGLoginActivity.this);
                    }
                });

        //退出游戏
        findViewById(ResourceUtil.getId(KSMGLoginActivity.this, "btn_exit"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KSGameSdkManager.getInstance().quit(KSMGLoginActivity.this);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //等同于点击退出按钮
            KSGameSdkManager.getInstance().quit(KSMGLoginActivity.this);
            // Returning true consumes the back key, so the activity is not closed here; it closes
            // only when the quit callback calls finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Field initialisers run before onCreate, so this callback already exists when onCreate passes
     * it to init.
     */
    private IKSGameSdkCallback mIksGameSdkCallback = new IKSGameSdkCallback() {

        @Override
        public void onQuitGame() {
            //游戏退出的回调
            KSLog.info(TAG, "回调：退出游戏");
            finish();
        }

        @Override
        public void onPayResult(boolean success) {
            //充值结果的回调
            KSLog.info(TAG, "回调：支付结果：" + (success ? "成功" : "失败"));
        }

        // Only the success flag and uid are logged; guid and mutk are ignored.
        @Override
        public void onLoginResult(boolean success, String uid, String guid, String mutk) {
            //登录的结果
            KSLog.info(TAG, "回调：登录结果 是否成功:" + (success ? "是" : "否") + " uid:" + uid);
        }

        @Override
        public void onLogout() {
            KSLog.info(TAG, "回调：注销/切换了账号");
        }
    };
}
