/*
 * Shows a short custom toast near the top of the screen whose text is a string resource formatted
 * with the logged-in passport. The layout, view and string are looked up by name through
 * ResourceUtil, so those resource names must exist in the host app.
 */
package com.drarivik.ksmglogin.ui.account;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ksmglogin.util.ResourceUtil;

/**
 * 登录成功后显示的提示，带登录的帐号
 */
public class LoginSuccessToast {
    private Context mContext;

    public LoginSuccessToast(Context context) {
        mContext = context;
    }

    public void show(String passport) {
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, "ks_login_success_toast"), null);
        TextView textView = (TextView) view.findViewById(
                ResourceUtil.getId(mContext, "ks_cust_toast_content_text"));
        textView.setText(mContext.getString(
                ResourceUtil.getStringId(mContext, "ks_cust_toast_login_success"), passport));
        Toast toast = new Toast(mContext);
        toast.setView(view);
        // 40 is a pixel offset below the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
