/*
 * Builds the floating menu panel that WindowHelper places beside the logo, and wires each entry to
 * an action. The constructor inflates the layout, measures it once and publishes the size in the
 * static viewWidth and viewHeight, which WindowHelper.showMenuWindow reads right after
 * construction to position the panel. The account, service and hide entries each open a dialog and
 * keep it in the shared dialog field; the matching inner listener handles that dialog's buttons
 * and then dismisses it. The screenshot entry flips a stored preference, starts or stops shake
 * capture to match it, and confirms the new state through the toast.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.ScreenShotManager;
import com.drarivik.ksmglogin.ui.basic.BindstateListener;
import com.drarivik.ksmglogin.util.DialogUtil;
import com.drarivik.ksmglogin.util.RootUtils;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.util.HashMap;

public class MenuWindow extends LinearLayout implements BindstateListener {

	private Context context;
	/**
	 * Static, so each new MenuWindow overwrites the size and WindowHelper can read it without
	 * holding an instance.
	 */
	public static int viewWidth = 0;
	public static int viewHeight = 0;
	// menu_layout
	private LinearLayout accountLayout;
	private LinearLayout forumLayout;
	private LinearLayout callLayout;
	private LinearLayout hideLayout;
	private LinearLayout screenshotLayout;
	// image
	private ImageView imgAccountTag;
	private ImageView imgScreenShot;

	/**
	 * Assigned at the end of the constructor; only the screenshot click handler uses it, and
	 * clicks can only arrive after construction has finished.
	 */
	private WindowsMessageToast mToast;
	/**
	 * Holds the dialog opened most recently by any menu entry; every inner listener dismisses
	 * whatever this field holds, so one dialog at a time is tracked.
	 */
	private Dialog dialog;

	public MenuWindow(Context context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated straight into this LinearLayout, so v is the panel itself and the lookups below
		// search its children.
		View v = inflater.inflate(ResourceUtil.getLayoutId(context, "ks_window_menu_layout"), this);

		accountLayout = (LinearLayout) v.findViewById(ResourceUtil.getId(context, "ks_windows_account_layout"));
		forumLayout = (LinearLayout) v.findViewById(ResourceUtil.getId(context, "ks_windows_forum_layout"));
		screenshotLayout = (LinearLayout) v.findViewById(ResourceUtil.getId(context, "ks_windows_screenshot_layout"));
		imgScreenShot = (ImageView) screenshotLayout.findViewById(ResourceUtil.getId(context,
				"ks_windows_screenshot_btn"));
		// The button's selected state mirrors the stored shake-screenshot preference, so the icon
		// shows the saved setting when the panel opens.
		imgScreenShot.setSelected(SdkSharePreferences.isActiveShakeScreenShot());

		// The screenshot entry is hidden unless the device is rooted, and this happens before
		// measuring, so the published size leaves the hidden entry out.
		if (!RootUtils.isMobileRoot()) {
			screenshotLayout.setVisibility(View.GONE);
		}
		// 测量view尺寸
		v.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// menu_layout宽，高尺寸
		viewWidth = v.getMeasuredWidth();
		viewHeight = v.getMeasuredHeight();

		callLayout = (LinearLayout) v.findViewById(ResourceUtil.getId(context, "ks_windows_call_layout"));
		hideLayout = (LinearLayout) v.findViewById(ResourceUtil.getId(context, "ks_windows_hide_layout"));

		hideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 隐藏SDK
				dialog = DialogUtil.getWindowDlg((Activity) context, new WindowClickListener());
				// A null dialog means nothing is shown and no dialog view is reported, but the
				// menu click below is still reported. Only the confirm button in
				// WindowClickListener actually takes the windows down.
				if (dialog != null) {
					dialog.show();
					KInfocHelper.reportTabShow(Constant.VIEW_DIALOG_CLOSEWINDOW_ID);
				}
				KInfocHelper.reportButtonSuccess(Constant.VIEW_WINDOW_MENU_ID, Constant.VIEW_WINDOW_MENU_HIDEICON_ID, Constant.STATE_SUCCESS, 0);
			}
		});
		forumLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the forum view over the host activity; the cast throws if the panel was
				// built with a context that is not an Activity.
				UiInstance.getInstance().activeView(ViewID.ViewID_FORUM, null, null, (Activity) context);
				KInfocHelper.reportButtonSuccess(Constant.VIEW_WINDOW_MENU_ID, Constant.VIEW_WINDOW_MENU_FORUM_ID, Constant.STATE_SUCCESS, 0);
			}
		});
		callLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The service dialog's buttons go to ServiceClickListener, which can open the
				// dialer with the support number.
				dialog = DialogUtil.getServiceDlg((Activity) context, new ServiceClickListener());
				dialog.show();
				KInfocHelper.reportButtonSuccess(Constant.VIEW_WINDOW_MENU_ID, Constant.VIEW_WINDOW_MENU_SERVICE_ID, Constant.STATE_SUCCESS, 0);
			}
		});

		accountLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The reported dialog view depends on BIND_PHONE_CODE: 0 reports the unbound
				// account view, 1 reports the account view, and any other value reports no view,
				// though the menu click is reported either way.
				dialog = DialogUtil.getAccountDlg((Activity) context, Constant.PASSPORT, new AccountClickListener());
				if (dialog != null) {
					dialog.show();
					if (Constant.BIND_PHONE_CODE == 0) {
						KInfocHelper.reportTabShow(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_NOBINDING_ID);
					}else if (Constant.BIND_PHONE_CODE == 1) {
						KInfocHelper.reportTabShow(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID);
					}
				}
				KInfocHelper.reportButtonSuccess(Constant.VIEW_WINDOW_MENU_ID, Constant.VIEW_WINDOW_MENU_ACCOUNT_ID, Constant.STATE_SUCCESS, 0);
			}
		});

		screenshotLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the preference first and then reads it back, so capture, icon and toast
				// all follow the stored value. For example, a stored false becomes true, shake
				// capture starts, the icon turns selected and the on message is shown.
				SdkSharePreferences.setActiveShakeScreenShot(!SdkSharePreferences.isActiveShakeScreenShot());
				if (SdkSharePreferences.isActiveShakeScreenShot()) {
					ScreenShotManager.getInstance().activeShakeShot(context);
				} else {
					ScreenShotManager.getInstance().stopShakeShot();
				}
				imgScreenShot.setSelected(SdkSharePreferences.isActiveShakeScreenShot());
				// 显示toast
				if (SdkSharePreferences.isActiveShakeScreenShot()) {
					mToast.show(context.getResources().getString(
							ResourceUtil.getStringId(context, "ks_cm_screen_shot_on")));
				} else {
					mToast.show(context.getResources().getString(
							ResourceUtil.getStringId(context, "ks_cm_screen_shot_off")));
				}
			}

		});

		// 绑定接口
		AccountFileLocalManager.getInstance().registerShowbindsatelistener(this);

		// Built last; the listeners above only run on later clicks, so the screenshot handler
		// finds it set.
		mToast = new WindowsMessageToast(context);
	}

	@Override
	public void onBindingState(int state) {
		if (imgAccountTag == null) {
			return;
		}
	}

	/**
	 * Handles the service dialog: only the right button opens the dialer, with the number read
	 * from string resources, and every button ends by dismissing the dialog held in the dialog
	 * field.
	 */
	private class ServiceClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == ResourceUtil.getId(context, "ks_btn_right")) {
				Intent intent;
				// The dial intent only prefills the number; if starting it throws, the trace is
				// printed and the dialog is still dismissed.
				try {
					intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
									+ context.getResources().getString((
													ResourceUtil.getStringId(
															context,
															"ks_service_phone_number")
													)
											)
							)
					);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			dialog.dismiss();
		}
	}

	/**
	 * Routes the account dialog's buttons by view id: the left button only reports, the
	 * change-password text opens the binding view in reset mode, and the right button depends on
	 * BIND_PHONE_CODE. Each click ends by dismissing the dialog.
	 */
	private class AccountClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == ResourceUtil.getId(context, "ks_btn_left")) {
				KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID, Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_RETURN_BTN_ID, Constant.STATE_SUCCESS, 0);
			} else if (arg0.getId() == ResourceUtil.getId(context, "ks_cm_changepsw_text")) {
				KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID, Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_EIDTPASS_BTN_ID, Constant.STATE_SUCCESS, 0);
				// The map is passed to activeView as the binding view's options: the source view
				// id as a string and resetpsw set to true.
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("source", String.valueOf(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID));
				hashMap.put("resetpsw", true);
				UiInstance.getInstance().activeView(ViewID.ViewID_BINDINGVIEW, hashMap, null, (Activity) context);
			} else if (arg0.getId() == ResourceUtil.getId(context, "ks_btn_right")) {
				// With code 0, the binding view opens with resetpsw false and tipsid 2. With code 1, it
				// opens in reset mode, like the change-password text.
				if (Constant.BIND_PHONE_CODE == 0) {
					HashMap<String, Object> setPwdMap = new HashMap<String, Object>();
					setPwdMap.put("source", String.valueOf(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID));
					setPwdMap.put("resetpsw", false);
					setPwdMap.put("tipsid", 2);
					UiInstance.getInstance().activeView(ViewID.ViewID_BINDINGVIEW, setPwdMap, null, (Activity) context);
					KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_NOBINDING_ID, Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_BINDING_BTN_ID, Constant.STATE_SUCCESS, 0);
				}else if (Constant.BIND_PHONE_CODE == 1) {
					// With code 1 the click is reported twice, once as edit-password and once as
					// binding; any code other than 0 or 1 only dismisses the dialog.
					KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID, Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_EIDTPASS_BTN_ID, Constant.STATE_SUCCESS, 0);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("source", String.valueOf(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID));
					hashMap.put("resetpsw", true);
					UiInstance.getInstance().activeView(ViewID.ViewID_BINDINGVIEW, hashMap, null, (Activity) context);
					KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID, Constant.VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_BINDING_BTN_ID, Constant.STATE_SUCCESS, 0);
				}
			}
			dialog.dismiss();
		}
	}

	/**
	 * Handles the hide confirmation: the right button removes every floating window through
	 * WindowHelper, and any other button is reported as cancel. Both paths dismiss the dialog.
	 */
	private class WindowClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == ResourceUtil.getId(context, "ks_btn_right")) {
				WindowHelper.getInstance().removeWindows(context);
				KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLOSEWINDOW_ID, Constant.VIEW_DIALOG_CLOSEWINDOW_CONFIRM_BTN_ID, Constant.STATE_SUCCESS, 0);
			} else {
				KInfocHelper.reportButtonSuccess(Constant.VIEW_DIALOG_CLOSEWINDOW_ID, Constant.VIEW_DIALOG_CLOSEWINDOW_CANCEL_BTN_ID, Constant.STATE_SUCCESS, 0);
			}
			dialog.dismiss();
		}
	}

}
