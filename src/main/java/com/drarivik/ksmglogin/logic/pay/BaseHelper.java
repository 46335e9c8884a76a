/*
 * Dialog helpers for the payment screens: an alert with one OK button that just closes it, and a
 * progress dialog that is shown right away and returned so the caller can dismiss it.
 */
package com.drarivik.ksmglogin.logic.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付界面用到的对话框
 */
public class BaseHelper {

	/**
	 * 只有一个确定按钮的提示框
	 */
	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * 显示进度框，由调用者dismiss
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		// When cancelable is false, the back key cannot close the dialog.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
