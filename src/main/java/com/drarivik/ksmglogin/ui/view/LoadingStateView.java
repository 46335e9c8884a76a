/*
 * Loading and status strip built from an inflated layout whose progress bar, info text and info
 * image are found by resource name. initView must be called once the child views exist; until then
 * the setters do nothing, because each checks its view for null, while getLoadingstyle uses all
 * three views without a check.
 */
package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ksmglogin.util.ResourceUtil;

public class LoadingStateView extends LinearLayout {

    private Context mContext;
    private TextView stateTextView;
    private ProgressBar stateProgressBar;
    private ImageView stateImageView;

    public LoadingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LoadingStateView(Context context) {
        super(context);
        mContext = context;
    }

    public void initView() {
        // A view missing from the layout stays null, so its setter silently does nothing.
        stateProgressBar = (ProgressBar) findViewById(ResourceUtil.getId(mContext, "ks_progress_bar"));
        stateTextView = (TextView) findViewById(ResourceUtil.getId(mContext, "ks_info_text"));
        stateImageView = (ImageView) findViewById(ResourceUtil.getId(mContext, "ks_info_imageview"));
    }
    /**
     * <p>Function: 初始化加载页提示信息的文本</p>
     * @param textString 初始化加载页提示信息的文本内容
     */
    public void SetLoadingText(String textString) {
        if (stateTextView != null) {
            stateTextView.setText(textString);
        }
    }
    /**
     * <p>Function: 初始化加载页的图片</p>
     * @param resourceid 初始化加载页的图片资源
     */
    public void SetLoadingImage(int resourceid) {
        if (stateProgressBar != null) {
            // The image is set as the progress bar's background, not on stateImageView.
            stateProgressBar.setBackgroundResource(resourceid);
        }
    }
    /**
     * <p>Function: 设置登陆或初始化加载动画是否可见</p>
     * @param visible 可见性
     */
    public void setProgressBarVisible(int visible) {
        if (stateProgressBar != null) {
            stateProgressBar.setVisibility(visible);
        }
    }
    /**
     * <p>Function: 设置网络状态的图片资源</p>
     * @param resId 图片资源
     */
    public void setStateImage(int resId) {
        if (stateImageView != null) {
            stateImageView.setImageResource(resId);
        }
    }
    /**
     * <p>Function: 设置网络状态图片是否可见</p>
     * @param visible 可见性
     */
    public void setStateImageViewVisible(int visible) {
        if (stateImageView != null) {
            stateImageView.setVisibility(visible);
        }
    }

    public void setViewVisibility(int visible){
        // Changes the visibility of the whole strip, unlike the setters for single views.
        setVisibility(visible);
    }
    /**
     * <p>Function: 获取初始化页综合视图</p>
     */
    public void getLoadingstyle() {
        // Throws if initView has not found all three views; shows only the progress bar.
        stateProgressBar.setVisibility(View.VISIBLE);
        stateTextView.setVisibility(View.GONE);
        stateImageView.setVisibility(View.GONE);
    }


}
