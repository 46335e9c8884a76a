package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.drarivik.ksmglogin.util.ResourceUtil;

/**
 * Shows an error text in a popup placed relative to an anchor view. initview must run before
 * showErrortxtPopwindows, which uses the popup view and text view without null checks.
 */
public class ErrorTextPopupWindow {
    private Context mContext;
    private PopupWindow window;
    private TextView errorTextView;
    private View popupView;
    
    public ErrorTextPopupWindow(Context context)
    {
        mContext = context;
    }
    
    public void initview()
    {
        popupView = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "ks_cm_errortxt"), null);
        errorTextView = (TextView) popupView.findViewById(ResourceUtil.getId(mContext, "ks_error_tv"));
        window=new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // A non-null background is what lets outside touches dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        // The empty listener makes the text clickable, so taps on it are consumed and do nothing.
        errorTextView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
            {
               
            }});
    }
    
    public void showErrortxtPopwindows(View v,String errortext)
    {
        // The old popup is dismissed so the same window can be shown again with new text and a new
        // position.
        if(window != null && window.isShowing())
        {
            window.dismiss();
        }
        errorTextView.setText(errortext);
        int mainlayoutwidth;
        int loginlayoutwidth;
        int deliconwidth;
        int deliconlayoutwidth;
        int errormargin;

        mainlayoutwidth = mContext.getResources().getDimensionPixelOffset(ResourceUtil.getDimenId(mContext, "ks_cm_login_layout_width"));
        loginlayoutwidth = (int)mContext.getResources().getDimension(ResourceUtil.getDimenId(mContext, "ks_cm_login_edittext_layout_width"));
        deliconlayoutwidth = mContext.getResources().getDimensionPixelOffset(ResourceUtil.getDimenId(mContext, "ks_cm_login_icon_width"));
        deliconwidth = mContext.getResources().getDimensionPixelOffset(ResourceUtil.getDimenId(mContext, "ks_cm_login_edittext_delicon_width"));
        errormargin = mContext.getResources().getDimensionPixelOffset(ResourceUtil.getDimenId(mContext, "ks_cm_error_tips_margin"));
        
        
        // With main 320, login 280 and icon layout 40, this gives (320-280)/2 + 40/2 = 40.
        int xoff = (mainlayoutwidth - loginlayoutwidth)/2 + deliconlayoutwidth/2;
        // The measured size must be known before the offsets can use it.
        popupView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With measured width 100 and margin 8: 320 - 100 - 40 + 8 = 188, so the right edge sits
        // at 288, 32 px inside the main layout.
        xoff = mainlayoutwidth - popupView.getMeasuredWidth() - xoff + errormargin;
        
        // The popup's bottom sits on the anchor's top, moved down by half the gap between the icon
        // widths. For example, 40 and 24 give +8.
        int yoff = v.getTop() - popupView.getMeasuredHeight() + (deliconlayoutwidth - deliconwidth)/2;
        if(window != null && !window.isShowing())
        {
            // Gravity 0 measures the offsets from the window's top-left corner.
            window.showAtLocation(v, 0, xoff, yoff);// 设置popupwindow显示位置
        }
    }
    
    public void setOnDismissListener(OnDismissListener onDismissListener)
    {
        // Before initview the window is null, so the listener is dropped rather than kept.
        if(window != null)
        {
            window.setOnDismissListener(onDismissListener);
        }
    }
    
    public void dismissWindows()
    {
        if(window != null && window.isShowing())
        {
            window.dismiss();//如果窗口存在，则销毁
        }
    }
}
