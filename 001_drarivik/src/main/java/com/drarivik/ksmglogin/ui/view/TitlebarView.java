package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ksmglogin.util.ResourceUtil;

/**
 * Title bar with back and close icons and a title. Setters do nothing until initView has found the
 * children.
 */
public class TitlebarView extends LinearLayout {

    private ImageView returnImageView;
    private ImageView closeImageView;
    private TextView titleTextView;
    private Context mContext;
    public TitlebarView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
    }
    
    public TitlebarView(Context context)
    {
        super(context);
        mContext = context;
    }
    
    /**
     * 初始化view，必须调用
     */
    public void initView()
    {
        // If the inflated layout lacks one of these ids, that field stays null and its setters
        // have no effect.
        returnImageView = (ImageView)findViewById(ResourceUtil.getId(mContext, "ks_btn_common_title_back"));
        closeImageView = (ImageView)findViewById(ResourceUtil.getId(mContext, "ks_btn_common_title_close"));
        titleTextView = (TextView)findViewById(ResourceUtil.getId(mContext, "ks_common_title_text"));
    }
    
    /**
     * 设置左侧图标的显示属性
     * @param v
     */
    public void setLeftImageVisibility(int v)
    {
        if(returnImageView != null)
        {
            returnImageView.setVisibility(v);
        }
    }
    
    /**
     * 设置右侧图标的显示属性
     * @param v
     */
    public void setRightImageVisibility(int v)
    {
        if(closeImageView != null)
        {
            closeImageView.setVisibility(v);
        }
    }
    
    /**
     * 设置标题内容
     * @param textString
     */
    public void setTitletext(String textString)
    {
        if(titleTextView != null)
        {
            titleTextView.setText(textString);
        }
    }
    
    /**
     * 设置左侧图标点击事件
     * @param onClickListener
     */
    public void setLeftImageOnClickListener(View.OnClickListener onClickListener)
    {
        // A listener set before initView is discarded, not saved for later.
        if(returnImageView != null)
        {
            returnImageView.setOnClickListener(onClickListener);
        }
    }
    
    /**
     * 设置右侧图标点击事件
     * @param onClickListener
     */
    public void setRightImageOnClickListener(View.OnClickListener onClickListener)
    {
        if(closeImageView != null)
        {
            closeImageView.setOnClickListener(onClickListener);
        }
    }
}
