/*
 * Builds the login flow's pop-up dialogs. Each public factory inflates a layout looked up by name
 * through ResourceUtil, fills its texts from string resources or Constant, attaches the caller's
 * single click listener to the clickable views, and passes the view to getCustomDialog for a
 * shared borderless, dimmed window. Every factory returns null when the activity is null or
 * finishing. None of them shows the dialog, so callers must check for null and call show
 * themselves.
 */
package com.drarivik.ksmglogin.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.ui.view.LoadingStateView;
import com.drarivik.ksmglogin.ui.view.TitlebarView;

/**
 * 
 *<P>Description: 使用dialog来作为登录的view，dialog工具类</P>
 *
 */
public final class DialogUtil {
	
	/**
	 * Wraps any inflated view in a titleless dialog that dims what is behind it to 30 percent and
	 * cancels on an outside touch. Callers that must not be dismissed that way, such as the
	 * loading dialog, override that last setting after this returns.
	 */
	private static Dialog getCustomDialog(Context context, View dialogView) {
		
		// 16973835: framework dialog theme
		Dialog dialog = new Dialog(context, 16973835);
		// The no-title feature has to be requested before setContentView below, because the window
		// rejects feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		lp.dimAmount=0.3f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// A transparent window background means only the inflated layout's own background and
		// shape are visible, without the theme's frame around them.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	/**
	 * 获取提示dialog，确定取消
	 * @param activity
	 * @param listener
	 * @return
	 */
	public static Dialog getWindowDlg(Activity activity, OnClickListener listener){
		// A finishing activity can no longer host a window, so null is returned instead, and
		// callers must test for it before showing.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_window_tips_layout"), null);
		Button btnOK = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_right"));
		Button btnCancel = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_left"));
		
		// Both buttons share one listener, so that listener has to tell them apart by view ID.
		btnOK.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		
		Dialog dialog = getCustomDialog(activity, dlgView);
		return dialog;
	}
	
	
	/**
	 *  获取客服电话dialog
	 * @param activity 
	 * @param listener 按钮响应listener
	 * @return 客服电话dialog
	 */
	public static Dialog getServiceDlg(Activity activity, OnClickListener listener) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		// Reuses the same tips layout as getWindowDlg. It replaces the headline with the service
		// phone label plus Constant.SERVICE_TEL and hides the detail line.
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_window_tips_layout"), null);
		
		TextView calltv = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "ks_close_tv"));
		calltv.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_service_tel")) + Constant.SERVICE_TEL);
		
		TextView calldetail_tv = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "ks_close_detail_tv"));
		calldetail_tv.setVisibility(View.GONE);
		
		Button leftbtn = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_left"));
		Button rightbtn = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_right"));
		// Only the right button is relabelled as the call action; the left button keeps the
		// layout's own text.
		rightbtn.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_service_call")));
		rightbtn.setOnClickListener(listener);
		leftbtn.setOnClickListener(listener);
		Dialog dialog = getCustomDialog(activity, dlgView);
		
		return dialog;
	}
	

	/**
	 * 获取账号再选择dialog
	 * @param activity
	 * @param account 显示账号名称
	 * @param listener
	 * @return
	 */
	public static Dialog getAccountDlg(Activity activity, String account, OnClickListener listener){
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_account_layout"), null);
		Button btnChangePsw = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_right"));
		Button btnCancel = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_btn_left"));
		TextView txtAccount = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "account_passport_tv"));
		TextView bindingphone = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "account_bindphone_tv"));
		View changepswView = dlgView.findViewById(ResourceUtil.getId(activity, "ks_cm_changepsw_text"));
		txtAccount.setText(account);
		btnChangePsw.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		// Constant.BIND_PHONE is shared global state, so the dialog reflects whatever number was
		// stored when it is built, not when it is later shown.
		if (!TextUtils.isEmpty(Constant.BIND_PHONE)) { //手机号不为空
			btnChangePsw.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_entry_psw_change")));
			bindingphone.setVisibility(View.VISIBLE);
			String phonetext = activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_binded_phonenum"));
			// INVISIBLE rather than GONE keeps the change-password link's space in the layout. In
			// this branch the link also gets no listener.
			changepswView.setVisibility(View.INVISIBLE);
			// The resource string serves as a format pattern, with the bound number as its only
			// argument.
			bindingphone.setText(String.format(phonetext, Constant.BIND_PHONE));
		}else {
			bindingphone.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_cm_nobindphone_text")));
			changepswView.setVisibility(View.VISIBLE);
			// Without a bound phone, this link is the way into changing the password, so it shares
			// the buttons' listener.
			changepswView.setOnClickListener(listener);
		}
		Dialog dialog = getCustomDialog(activity, dlgView);
		return dialog;
	}
	/**
	 * 绑定手机号风险提示
	 * @param activity
	 * @param listener
	 * @return
	 */
	public static Dialog getSafeTipsDlg(Activity activity, OnClickListener listener) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_safe_tips"), null);
		Button btnContinue = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_cancel"));
		Button btnBind = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_binding"));
		
		btnContinue.setOnClickListener(listener);
		btnBind.setOnClickListener(listener);
		
		Dialog dialog = getCustomDialog(activity, dlgView);
		return dialog;
	}
	/**
	 * 支付绑定手机号风险提示
	 * @param activity
	 * @param listener
	 * @return
	 */
	public static Dialog getPayTipsDlg(Activity activity, OnClickListener listener){
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		
		// Uses the same layout and buttons as getSafeTipsDlg; only the two title lines are
		// replaced with the payment wording from resources.
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_safe_tips"), null);
		Button btnContinue = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_cancel"));
		Button btnBind = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_binding"));
		TextView txtTips1 = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_title1"));
		TextView txtTips2 = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "safe_tips_title2"));
		
		txtTips1.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_safe_tips_title1")));
		txtTips2.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ks_safe_tips_title2")));
		
		btnContinue.setOnClickListener(listener);
		btnBind.setOnClickListener(listener);
		
		Dialog dialog = getCustomDialog(activity, dlgView);
		return dialog;
	}
	/**
	 * 绑定手机号
	 * @param activity
	 * @param listener
	 * @return dialog
	 */
	public static Dialog getSafeDlg(Activity activity, OnClickListener listener){
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_safe"), null);
		Button btnBind = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "safe_binding"));
		btnBind.setOnClickListener(listener);
		
		Dialog dialog = getCustomDialog(activity, dlgView);
		return dialog;
	}
    /**
     * 获取服务条款对话框
     * @param activity
     * @param listener
     * @return
     */
    public static Dialog getClauseDlg(Activity activity, OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        
        View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_clause_layout"), null);
        Button btn = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "ks_clause_btn"));
        TitlebarView view = (TitlebarView) dlgView.findViewById(ResourceUtil.getId(activity, "titlebar_view"));
        view.initView();
        // Both side images are hidden, so the bar carries only the agreement title.
        view.setLeftImageVisibility(View.INVISIBLE);
        view.setRightImageVisibility(View.INVISIBLE);
        String textString = (String) activity.getResources().getText(ResourceUtil.getStringId(activity, "ks_agreement"));
        view.setTitletext(textString);
        TextView textView = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "ks_clause_alltext"));
        // The clause string is parsed as HTML, so any markup in it is rendered as styled text
        // rather than shown as raw tags.
        textView.setText(Html.fromHtml(activity.getResources().getString(ResourceUtil.getStringId(activity, "clause"))));
        btn.setOnClickListener(listener); 
        Dialog dialog = getCustomDialog(activity, dlgView);
        return dialog;
    }
	/**
	 * 显示loadingdialog
	 * @param activity
	 */
	public static Dialog getLoadingDlg(Activity activity){
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		
		// The layout's root must be a LoadingStateView, since the inflated root is cast to that
		// type directly.
		LoadingStateView dlgView = (LoadingStateView) View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_loading_view"), null);
		dlgView.initView();
		dlgView.getLoadingstyle();
		Dialog dialog = getCustomDialog(activity, dlgView);
		// This overrides the outside-touch cancel set in getCustomDialog, so tapping around the
		// loading indicator does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * 显示找回密码对话框
	 * @param activity
	 * @param listener
	 */
	public static Dialog getRetrievePswDlg(Activity activity, OnClickListener listener){
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		
		View dlgView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "ks_findpsw_layout"), null);
		TitlebarView view = (TitlebarView)dlgView.findViewById(ResourceUtil.getId(activity, "titlebar_view"));
		view.initView();
		Button btnOK = (Button) dlgView.findViewById(ResourceUtil.getId(activity, "retrieve_psw_ok"));
		TextView txtWeb = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "retrieve_psw_website"));
		TextView txtTel = (TextView) dlgView.findViewById(ResourceUtil.getId(activity, "retrieve_psw_tel"));
		view.setLeftImageVisibility(View.INVISIBLE);
		view.setRightImageVisibility(View.INVISIBLE);
		String textString = (String) activity.getResources().getText(ResourceUtil.getStringId(activity, "ks_psw_title"));
		view.setTitletext(textString);
		// The web address and phone number come from Constant. Both views are made clickable
		// through the shared listener, which must therefore dispatch on view ID.
		txtWeb.setText(Constant.SERVICE_WEB);
		txtTel.setText(Constant.SERVICE_TEL);
		// setFlags replaces every paint flag with underline alone, so anti-aliasing is switched
		// back on right after. Reversing these two calls would drop the anti-aliasing.
		txtWeb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		txtWeb.getPaint().setAntiAlias(true);
		txtTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		txtTel.getPaint().setAntiAlias(true);
		
		btnOK.setOnClickListener(listener);
		txtWeb.setOnClickListener(listener);
		txtTel.setOnClickListener(listener);
		
		Dialog dialog = getCustomDialog(activity, dlgView);
		return dialog;
	}

}
