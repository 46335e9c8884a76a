/*
 * Title bar with back and close images and a title text, all found by resource name in initView;
 * every setter does nothing until initView has found its view.
 */
package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ksmglogin.util.ResourceUtil;

public class TitlebarView extends LinearLayout {

    private ImageView returnImageView;
    private ImageView closeImageView;
    private TextView titleTextView;
    private Context mContext;

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TitlebarView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 初始化titlebar视图
     */
    public void initView() {
        // The views must already be inflated as children, or these lookups return null.
        returnImageView = (ImageView) findViewById(ResourceUtil.getId(mContext, "ks_btn_common_title_back"));
        closeImageView = (ImageView) findViewById(ResourceUtil.getId(mContext, "ks_btn_common_title_close"));
        titleTextView = (TextView) findViewById(ResourceUtil.getId(mContext, "ks_common_title_text"));
    }

    public void setLeftImageVisibility(int visible){
        if (returnImageView != null) {
            returnImageView.setVisibility(visible);
        }
    }

    public void setRightImageVisibility(int visible){
        if (closeImageView != null) {
            closeImageView.setVisibility(visible);
        }
    }

    public void setTitletext(String textString){
        if (titleTextView != null) {
            titleTextView.setText(textString);
        }
    }

    public void setLeftImageOnClickListener(OnClickListener listener){
        if (returnImageView != null) {
            returnImageView.setOnClickListener(listener);
        }
    }

    public void setRightImageOnClickListener(OnClickListener listener){
        if (closeImageView != null) {
            closeImageView.setOnClickListener(listener);
        }
    }
}
