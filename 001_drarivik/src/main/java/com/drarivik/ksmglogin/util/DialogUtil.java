package com.drarivik.ksmglogin.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.ui.view.LoadingStateView;
import com.drarivik.ksmglogin.ui.view.TitlebarView;

/**
 * 自定义Dialog类
 *
 */
public final class DialogUtil {

    /**
     * Shared wrapper for every dialog here. It gives no title, a dim behind, a transparent window
     * background and cancel on outside touch. Callers still have to call show().
     */
    private static Dialog getCustomDialog(Context context, View v) {
        Dialog dialog = new Dialog(context, 16973835);
        // This must come before setContentView, which fixes the window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
        // A dim amount of 0.3 darkens the content behind by 30%. It only applies together with
        // FLAG_DIM_BEHIND.
        lp.dimAmount=0.3f;  
        dialog.getWindow().setAttributes(lp);  
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
         
        // A transparent window background means only the inflated layout's own drawables are
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true); // 点击窗体以外，dialog消失
        return dialog;
    }
    
    /**
     * Each factory returns null when the activity is null or finishing, so callers must null-check
     * before show(). One listener serves both buttons and has to tell them apart by view id.
     */
    public static Dialog getWindowDlg(Activity activity, final View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_window_tips_layout"), null);
        Button btnOK = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_right"));
        Button btnCancel = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_left"));
        btnOK.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }
    
    /**
     * Reuses the layout from getWindowDlg, but changes the text to the service phone and relabels
     * the right button.
     */
    public static Dialog getServiceDlg(Activity activity, final View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_window_tips_layout"), null);
        
        TextView calltv = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "ks_close_tv"));
        // The label string is followed directly by Constant.SERVICE_TEL.
        calltv.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_service_tel"))+Constant.SERVICE_TEL);
        TextView calldetail_tv = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "ks_close_detail_tv"));
        calldetail_tv.setVisibility(View.GONE);
        
        Button leftbtn = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_left"));
        Button rightbtn = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_right"));
        rightbtn.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_service_call")));
        rightbtn.setOnClickListener(listener);
        leftbtn.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }
    
    /**
     * The content depends on the static Constant.BIND_PHONE at the moment of the call. Later
     * changes to it do not update an existing dialog.
     */
    public static Dialog getAccountDlg(Activity activity, String account, final View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_account_layout"), null);
        Button btnChangePsw = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_right"));
        Button btnCancel = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_left"));
        TextView txtAccount = (TextView)dlgView.findViewById(ResourceUtil.getId(activity, "account_passport_tv"));
        TextView bindingphone = (TextView)dlgView.findViewById(ResourceUtil.getId(activity, "account_bindphone_tv"));
        View changepswView = (View)dlgView.findViewById(ResourceUtil.getId(activity, "ks_cm_changepsw_text"));
        txtAccount.setText(account);
        btnChangePsw.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        // With a bound phone, the right button becomes the password-change entry. The inline
        // change link is hidden but keeps its space.
        if(!TextUtils.isEmpty(Constant.BIND_PHONE))
        {
            btnChangePsw.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_entry_psw_change")));
            bindingphone.setVisibility(View.VISIBLE);
            String phonetext = activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_binded_phonenum"));
            changepswView.setVisibility(View.INVISIBLE);
            // phonetext must contain a format placeholder for the number, or the number is not
            // shown.
            bindingphone.setText(String.format(phonetext, Constant.BIND_PHONE));
        }
        else
        {
            bindingphone.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_cm_nobindphone_text")));
            changepswView.setVisibility(View.VISIBLE);
            // The listener is only attached to the change link when no phone is bound.
            changepswView.setOnClickListener(listener);
        }
        
        return getCustomDialog(activity, dlgView);
    }
    
    public static Dialog getSafeTipsDlg(Activity activity, final View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_safe_tips"), null);
        Button btnContinue = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_cancel"));
        Button btnBind = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_binding"));
        btnContinue.setOnClickListener(listener);
        btnBind.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }

    /**
     * Same layout as getSafeTipsDlg, with both title texts replaced.
     */
    public static Dialog getPayTipsDlg(Activity activity, View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_safe_tips"), null);
        Button btnContinue = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_cancel"));
        Button btnBind = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_binding"));
        
        TextView txtTips1 = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_title1"));
        TextView txtTips2 = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_title2"));
        txtTips1.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_safe_tips_title1")));
        txtTips2.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_safe_tips_title2")));
        
        btnContinue.setOnClickListener(listener);
        btnBind.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }
    
    public static Dialog getSafeDlg(Activity activity, View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_safe"), null);
        Button btnBind = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_binding"));
        btnBind.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }
    
    public static Dialog getClauseDlg(Activity activity,View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_clause_layout"), null);
        Button btn = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_clause_btn"));
        TitlebarView view = (TitlebarView) dlgView.findViewById(ResourceUtil.getId(activity, "titlebar_view"));
        // initView must run before the setters below, or they have no effect.
        view.initView();
        view.setLeftImageVisibility(View.INVISIBLE);
        view.setRightImageVisibility(View.INVISIBLE);
        String textString = (String)activity.getResources().getText(ResourceUtil.getStringId(activity, "ks_agreement"));
        view.setTitletext(textString);
        TextView webView = (TextView)dlgView.findViewById(ResourceUtil.getId(activity, "ks_clause_alltext"));
        // The resource is parsed as HTML so its markup shows as styled text in a TextView.
        webView.setText(Html.fromHtml(activity.getResources().getString(ResourceUtil.getStringId(activity, "clause"))));
        btn.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }
    
    public static Dialog getLoadingDlg(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        LoadingStateView dlgView = (LoadingStateView)View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_loading_view"), null);
        dlgView.initView();
        // The loading dialog shows only the progress bar.
        dlgView.getLoadingstyle();
        Dialog dialog = getCustomDialog(activity, dlgView);
        // This overrides the outside-touch cancel set in getCustomDialog, so it must come after
        // that call. Tapping outside then cannot dismiss the loading dialog.
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
    }
    
    public static Dialog getRetrievePswDlg(Activity activity, View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_findpsw_layout"), null);
        TitlebarView view = (TitlebarView) dlgView.findViewById(ResourceUtil.getId(activity, "titlebar_view"));
        view.initView();
        Button btnOK = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "retrieve_psw_ok"));
        TextView txtWeb = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "retrieve_psw_website"));
        TextView txtTel = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "retrieve_psw_tel"));
        
        view.setLeftImageVisibility(View.INVISIBLE);
        view.setRightImageVisibility(View.INVISIBLE);
        String textString = (String)activity.getResources().getText(ResourceUtil.getStringId(activity, "ks_psw_title"));
        view.setTitletext(textString);
        txtWeb.setText(Constant.SERVICE_WEB);
        txtTel.setText(Constant.SERVICE_TEL);
        // setFlags replaces every paint flag with underline, so anti-aliasing has to be set again
        // afterwards. Swapping the order would lose it.
        txtWeb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线   
        txtWeb.getPaint().setAntiAlias(true);//抗锯齿  
        txtTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线   
        txtTel.getPaint().setAntiAlias(true);//抗锯齿  
        // OK, website and phone share one listener that has to tell them apart by view id.
        btnOK.setOnClickListener(listener);
        txtWeb.setOnClickListener(listener);
        txtTel.setOnClickListener(listener);
        
        return getCustomDialog(activity, dlgView);
    }
}
