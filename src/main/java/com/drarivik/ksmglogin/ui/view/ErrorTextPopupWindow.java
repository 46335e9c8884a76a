/*
 * Shows a short error text in a focusable popup placed next to an anchor view, lined up with the
 * clear-icon column of the login layout. initview must run first: it inflates the layout, finds
 * the text view and creates the PopupWindow that showErrortxtPopwindows, setOnDismissListener and
 * dismissWindows all use. Each show closes any popup already open, sets the text, then works out
 * offsets from dimension resources and the measured popup size.
 */
package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.ksmglogin.util.ResourceUtil;

/**
 * 弹出错误提示的文本
 */
public class ErrorTextPopupWindow {
    private Context mContext;
    private View popupView;
    private PopupWindow window;
    private TextView errorTextView;

    public ErrorTextPopupWindow(Context context) {
        mContext = context;
    }

    public void initview() {
        popupView = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "ks_cm_errortxt"),
                null);
        errorTextView = (TextView) popupView.findViewById(ResourceUtil.getId(mContext,
                "ks_error_tv"));
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        // The empty listener makes the text clickable, so a tap on it is consumed and does
        // nothing.
        errorTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * <p>
     * Function: 显示错误提示文本
     * </p>
     *
     * @param errortext 错误提示文本
     */
    public void showErrortxtPopwindows(View v, String errortext) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        // Needs initview to have run, since errorTextView is used without a null check.
        errorTextView.setText(errortext);

        int mainlayoutwidth = mContext.getResources().getDimensionPixelOffset(
                ResourceUtil.getDimenId(mContext, "ks_cm_login_layout_width"));// 登录界面主布局的宽度
        int loginlayoutwidth = (int) mContext.getResources().getDimension(
                ResourceUtil.getDimenId(mContext, "ks_cm_login_edittext_layout_width"));// 登录界面帐密输入布局的宽度
        int deliconlayoutwidth = mContext.getResources().getDimensionPixelOffset(
                ResourceUtil.getDimenId(mContext, "ks_cm_login_icon_width"));// 帐号清除图标的布局宽度
        int deliconwidth = mContext.getResources().getDimensionPixelOffset(
                ResourceUtil.getDimenId(mContext, "ks_cm_login_edittext_delicon_width"));// 帐号清除图标的宽度
        int errormargin = mContext.getResources().getDimensionPixelOffset(
                ResourceUtil.getDimenId(mContext, "ks_cm_error_tips_margin"));// 错误提示文字向左偏移距离
        // Example: main 600, login 500, icon column 40 gives xoff = 50 + 20 = 70 px.
        int xoff = (mainlayoutwidth - loginlayoutwidth) / 2 + deliconlayoutwidth / 2;// 错误提示文字距右边距离=此种方法计算出来的是所有空布局的左右宽度-清除图标布局宽度的一半，加上清除图标宽度的一半就是清除图标右边边界距离主布局右边的距离
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a measured width of 200 and a margin of 10: 600 - 200 - 70 + 10 = 340 px from the
        // left.
        xoff = mainlayoutwidth - popupView.getMeasuredWidth() - xoff + errormargin;
        // Example: anchor top 100, popup height 30, icon column 40, icon 20 gives 100 - 30 + 10 =
        // 80 px.
        int yoff = v.getTop() - popupView.getMeasuredHeight()
                + (deliconlayoutwidth - deliconwidth) / 2;// 错误提示文字纵向向上偏移一个文本高度，再向下偏移右边空白布局与删除按钮高度的一半
        if (window != null && !window.isShowing()) {
            window.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        if (window != null) {
            // Has no effect if initview has not yet created the window.
            window.setOnDismissListener(onDismissListener);
        }
    }
    /**
     * <p>Function: 关闭错误提示文本框</p>
     */
    public void dismissWindows() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
