/*
 * Hosts the H5 payment page in a WebView and links it to the native Alipay flow and to the SDK's
 * pay-result callback. onCreate sets the window flags, and getFirstRequestUrl returns the URL that
 * constructPayParams builds from the passed map, keeping money, supplier, sid and cpparam for
 * later reports. Page scripts call the androidExternal bridge, which forwards its work as messages
 * to UiHandler on the main thread. UiHandler shows or closes the single progress dialog, starts
 * MobileSecurePayer, and receives its reply under MSG_ALIPAY_CALL for aliPayResult. Outcomes reach
 * KSGameSdkManager.notifyPayResult from the JSON callback, the close-pay URL or the Alipay status.
 */
package com.drarivik.ksmglogin.ui.pay;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.common.activity.AbstractWebViewActivity;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.logic.pay.BaseHelper;
import com.drarivik.ksmglogin.logic.pay.MobileSecurePayHelper;
import com.drarivik.ksmglogin.logic.pay.MobileSecurePayer;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.floatwindow.WindowHelper;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayActivity extends AbstractWebViewActivity {

    /** TAG */
    private String TAG = "PayActivity";

    /**
     * At most one dialog is referenced at a time; showTextProgressDialog replaces it and
     * closeTextProgressDialog sets it back to null.
     */
    private ProgressDialog mTextProgressDialog;

    /** 传入的参数 */
    private Map<String, Object> mParams;

    /** 用户充值金额 */
    private String mMoney = "";

    /**
     * Filled by constructPayParams and reused in the report calls of aliPayResult, as are cpparam
     * and sid below.
     */
    private String mSsupplierId = "";

    private String cpparam = "";
    private String sid = "";

    /** 支付结果消息 */
    private UiHandler mUiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because Android only accepts requestWindowFeature before any
        // content view is set.
        initWindowsParams();
        super.onCreate(savedInstanceState);
        // The base class supplies viewParam, and it is read only as a map of string keys.
        mParams = (Map<String, Object>) viewParam;
        // Created on the main thread with no looper argument, so every message the bridge posts is
        // handled on the UI thread.
        mUiHandler = new UiHandler();

        initView();
    }

    @Override
    public String getFirstRequestUrl() {
        // Resets and refills the stored money, supplier, sid and cpparam fields on every call.
        return constructPayParams(mParams);
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutId(this, "ks_pay_web"));
    }

    private void initWindowsParams() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setWebJavaScriptInterface() {
        // The page reaches the methods of JavaWebExternal through the script name androidExternal.
        getWebView().addJavascriptInterface(new JavaWebExternal(), "androidExternal");
    }

    @Override
    public void setWebViewSetting() {
        getWebView().requestFocus();
        // Builds one cookie string, mutk=<UTK>;path=/;domain=<pay domain>, so pages under that
        // domain and its subdomains receive the token.
        StringBuilder strCookies = new StringBuilder();
        strCookies.append("mutk=");
        strCookies.append(Constant.UTK + ";");

        strCookies.append("path=");
        strCookies.append("/;");

        strCookies.append("domain=");
        strCookies.append(".m.pay.example");
        SystemUtils.setCookie(getApplicationContext(), strCookies.toString());
    }

    /**
     * js 调用
     */
    class JavaWebExternal {

        /**
         * Bridge methods are not called on the UI thread, so UI work is posted to mUiHandler
         * rather than done here.
         */
        @JavascriptInterface
        public void callAlipay(String value) {
            KSLog.info(TAG, "支付页：CALL 支付宝");
            Message message = new Message();
            message.what = UiHandler.MSG_START_ALIPLAY;
            message.obj = value;
            mUiHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void onError(String text) {
            KSLog.info(TAG, "支付页：CALL 错误：" + text);
            // A page error only closes the progress dialog and does not notify a pay result.
            mUiHandler.sendEmptyMessage(UiHandler.MSG_DISMISS_MESSAGE_PREGRESS_DIALOG);
        }

        @JavascriptInterface
        public void onPreparePay(String text) {
            KSLog.info(TAG, "支付页：CALL 准备支付：" + text);
            Message message = new Message();
            message.what = UiHandler.MSG_SHOW_MESSAGE_PREGRESS_DIALOG;
            message.obj = text;
            mUiHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void onPayCompleted(String json) {
            KSLog.info(TAG, "支付页：CALL 支付完成：" + json);
            mUiHandler.sendEmptyMessage(UiHandler.MSG_DISMISS_MESSAGE_PREGRESS_DIALOG);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // code "1" counts as success and any other value as failure; a missing "code" or
                // "type" key, or text that is not JSON, throws, so no result is notified.
                String code = jsonObject.getString("code");
                jsonObject.getString("type");
                if ("1".equals(code)) {
                    notifyPayResult(true);
                } else {
                    notifyPayResult(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void close() {
            KSLog.info(TAG, "支付页：CALL 关闭");
            // Called straight from the bridge thread, without going through mUiHandler.
            finish();

        }
    }

    class UiHandler extends Handler {

        /**
         * The reply code handed to MobileSecurePayer.pay, so the Alipay result string comes back
         * here as msg.obj.
         */
        public static final int MSG_ALIPAY_CALL = 1;
        public static final int MSG_START_ALIPLAY = 2;
        public static final int MSG_SHOW_MESSAGE_PREGRESS_DIALOG = 3;
        public static final int MSG_DISMISS_MESSAGE_PREGRESS_DIALOG = 4;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ALIPAY_CALL:
                    // Messages without a String payload are dropped, so a bridge call with a null
                    // value does nothing.
                    if (msg.obj != null && msg.obj instanceof String) {
                        String strValue = (String) msg.obj;
                        aliPayResult(strValue);
                    }
                    break;
                case MSG_START_ALIPLAY:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String strValue = (String) msg.obj;
                        startAliPay(strValue);
                    }
                    break;
                case MSG_SHOW_MESSAGE_PREGRESS_DIALOG:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String strValue = (String) msg.obj;
                        showTextProgressDialog(strValue);
                    }
                    break;
                case MSG_DISMISS_MESSAGE_PREGRESS_DIALOG:
                    closeTextProgressDialog();
                    break;
                default:
                    break;

            }
        }

    }

    @Override
    public void onStartLoadUrl(WebView view, String url) {
        // Reaching the close-pay address on either scheme counts as a successful payment and
        // closes the page; showLoadingView still runs afterwards.
        if (url.contains("https://m.pay.example/closepay") || url.contains("http://m.pay.example/closepay")) {
            notifyPayResult(true);
            finish();
        }
        showLoadingView();
    }

    @Override
    public void onLoadUrlError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onLoadFinished(WebView view, String url) {
        dismissLoadingView();
    }

    private void startAliPay(String orderInfo) {
        // Closes the dialog opened by onPreparePay before the Alipay component takes over.
        closeTextProgressDialog();
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(PayActivity.this);
        boolean isMobileSpExist = mspHelper.detectMobile_sp();
        if (!isMobileSpExist) {
            // When detectMobile_sp returns false the payment stops here with no result notified.
            return;
        }
        try {
            MobileSecurePayer msp = new MobileSecurePayer();
            // The reply will arrive on mUiHandler as MSG_ALIPAY_CALL and end up in aliPayResult.
            msp.pay(orderInfo, mUiHandler, UiHandler.MSG_ALIPAY_CALL, this);
        } catch (Exception ex) {
            showToast("支付宝远程调用失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * <p>
     * Function: 调用支付宝支付结果
     * </p>
     *
     * @param orderInfo 调用支付返回的参数
     */
    private void aliPayResult(String orderInfo) {
        closeTextProgressDialog();
        try {
            String tradeStatus = "";
            String resultinfo = orderInfo;

            // Takes the digits inside the braces after resultStatus=, e.g.
            // "resultStatus={9000};memo=" gives "9000"; with no match the status stays empty.
            Pattern pat = Pattern.compile("resultStatus=\\{(\\d+)\\}");// 正则判断
            Matcher matcher = pat.matcher(resultinfo);// 设置要匹配的String
            if (matcher.find())
                tradeStatus = matcher.group(1);

            // 支付结果处理
            if (tradeStatus.equals("9000")) {
                // 9000 maps to the success text: toast, success notification, optional bind-phone
                // tip, then the page closes.
                showToast(getAliPayCodeTranslate(tradeStatus), Toast.LENGTH_SHORT);
                notifyPayResult(true);
                showBindPhoneToast();
                finish();
            } else {
                // 4000 and 6001 (fail and cancel in getAliPayCodeTranslate) skip the dialog; other
                // codes, the empty one too, show the translated text.
                if (!"4000".equals(tradeStatus) && !"6001".equals(tradeStatus)) {
                    BaseHelper.showDialog(PayActivity.this,
                            getKsString("ks_pay_dialog_alipay_title"),
                            getAliPayCodeTranslate(tradeStatus), 17301659);
                }
                notifyPayResult(false);

            }
            // 上报信息
            KInfocHelper.reportPayResult(Constant.PASSPORT, mSsupplierId, mMoney, tradeStatus);
            // Integer.valueOf throws on an empty or non-numeric status, so the catch below then
            // shows the raw result string in a second dialog.
            KInfocHelper.reportPaySource(Constant.PAY_MONEY_ACTIVEID, AccountFileLocalManager.userType,
                    Integer.valueOf(tradeStatus), Constant.PASSPORT, mMoney, sid, cpparam);
        } catch (Exception e) {
            e.printStackTrace();
            BaseHelper.showDialog(PayActivity.this, getKsString("ks_pay_dialog_alipay_title"),
                    orderInfo, 17301659);
        }
    }

    /**
     * Shows the bind-phone tip only when BIND_PHONE_CODE is not 1 and more than 24 h (86,400,000
     * ms) have passed since the stored time, then stores now, so it appears at most once a day.
     */
    private void showBindPhoneToast(){
        //支付完成后弹出绑定手机消息，每天只弹出一次
        if (Constant.BIND_PHONE_CODE != 1
                && System.currentTimeMillis() - SdkSharePreferences.getBindPhoneTipsShowTime() > 24 * 60 * 60 * 1000) {
            WindowHelper.getInstance().showBindPhoneTipsWindow(KSGameSdkManager.getInstance().getGameWorldContext());
            SdkSharePreferences.setBindPhoneTipsShowTime(System.currentTimeMillis());
        }
    }

    private void notifyPayResult(boolean isSuccess){
        KSGameSdkManager.getInstance().notifyPayResult(isSuccess);
    }
    /**
     * <p>
     * Function: 关闭进度条对话框
     * </p>
     */
    private void closeTextProgressDialog() {
        // Sets the field to null after dismissing, so repeated calls are harmless no-ops.
        try {
            if (mTextProgressDialog != null) {
                mTextProgressDialog.dismiss();
                mTextProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Function: 显示进度对话框
     * </p>
     *
     * @param text 对话框文本
     */
    private void showTextProgressDialog(String text) {
        if (mTextProgressDialog != null) {
            closeTextProgressDialog();
        }
        // The last two flags are passed through to BaseHelper.showProgress unchanged.
        mTextProgressDialog = BaseHelper.showProgress(PayActivity.this, null, text, false, true);
    }

    /**
     * <p>
     * Function: 服务器返回的代码和文字的对应关系的翻译
     * </p>
     *
     * @return 翻译后的文字
     */
    private String getAliPayCodeTranslate(String errCode) {
        // Unlisted codes, the empty status included, fall through to the unknown-error text.
        String strTranslated = "";
        if ("4000".equals(errCode)) {
            strTranslated = getKsString("ks_pay_result_alipay_fail");
        } else if ("6001".equals(errCode)) {
            strTranslated = getKsString("ks_pay_result_alipay_cancel");
        } else if ("6002".equals(errCode)) {
            strTranslated = getKsString("ks_pay_result_alipay_net_error");
        } else if ("8000".equals(errCode)) {
            strTranslated = getKsString("ks_pay_dialog_alipay_contnet_paying");
        } else if ("9000".equals(errCode)) {
            strTranslated = getKsString("ks_pay_result_alipay_success");
        } else {
            strTranslated = getKsString("ks_pay_result_alipay_unknow_error");
        }
        return strTranslated;
    }

    /**
     * 获取支付的h5URL
     *
     * @return url
     */
    private String constructPayParams(Map<String, Object> data) {
        // All fields start empty so that values from an earlier build never leak into this URL.
        String passport = "";
        cpparam = "";
        String gid = "";
        sid = "";
        String sname = "";
        mMoney = "";
        mSsupplierId = "";
        String imei = "";
        String versionCode = "";

        if (data != null) {
            // passport and sname are encoded here, so the stored passport, which also goes to
            // reportPay, is the encoded form.
            passport = URLEncoder.encode((String) data.get("passport"));
            cpparam = (String) data.get("cpparam");
            mMoney = (String) data.get("money");
            gid = (String) data.get("gid");
            sid = (String) data.get("sid");
            sname = URLEncoder.encode((String) data.get("sname"));
            mSsupplierId = (String) data.get("supplier_id");
            imei = (String) data.get("imei");
            // String.valueOf accepts a non-String value such as a number and turns a missing one
            // into "null".
            versionCode = String.valueOf(data.get("version_code"));
        }

        StringBuilder sbURL = new StringBuilder();
        sbURL.append("https://m.pay.example/assistant/v2/index.html").append("?passport=").append(passport);
        // The game's own values are encoded, so reserved characters stay inside their parameter.
        sbURL.append("&cpparam=").append(URLEncoder.encode(String.valueOf(cpparam)));
        // A missing money, cpparam or sid appears in the URL as the text "null".
        sbURL.append("&money=").append(URLEncoder.encode(String.valueOf(mMoney)));
        sbURL.append("&gid=").append(gid);
        sbURL.append("&sid=").append(URLEncoder.encode(String.valueOf(sid)));
        sbURL.append("&server_name=").append(sname);
        sbURL.append("&supplier_id=").append(mSsupplierId);
        sbURL.append("&imei=").append(imei);
        sbURL.append("&version_code=").append(versionCode);
        String url = sbURL.toString();

        KSLog.debug("setPayWebView", url);

        // Reports the pay attempt each time the URL is built.
        KInfocHelper.reportPay(passport, mSsupplierId, mMoney);// 支付上报

        return url;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog first so it is not left attached to a destroyed activity.
        closeTextProgressDialog();
        super.onDestroy();
    }

}
