package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ksmglogin.util.ResourceUtil;

/**
 * Loading view whose children are found by resource name. Until initView has run, every setter
 * except getLoadingstyle silently does nothing.
 */
public class LoadingStateView extends LinearLayout{
    private ProgressBar stateProgressBar;
    private TextView stateTextView;
    private ImageView stateImageView;
    private Context mContext;
    public LoadingStateView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
    }
    
    public LoadingStateView(Context context)
    {
        super(context);
        mContext = context;
    }
    
    public void initView()
    {
        // Call this only after inflation, since the children must already be attached. Any id
        // missing from the layout leaves its field null.
        stateProgressBar = (ProgressBar)findViewById(ResourceUtil.getId(mContext, "ks_progress_bar"));
        stateTextView = (TextView)findViewById(ResourceUtil.getId(mContext, "ks_info_text"));
        stateImageView = (ImageView)findViewById(ResourceUtil.getId(mContext, "ks_info_imageview"));
    }
    
   public void SetLoadingText(String textString)
   {
       if(stateTextView != null)
       {
           stateTextView.setText(textString);
       }
   }
   
   public void SetLoadingImage(int resourceid)
   {
       // This sets the progress bar's background, not the image view.
       if(stateProgressBar != null)
       {
           stateProgressBar.setBackgroundResource(resourceid);
       }
   }
   
   public void setProgressBarVisible(int v)
   {
       if(stateProgressBar != null)
       {
           stateProgressBar.setVisibility(v);
       }
   }
   
   public void setStateImage(int resId)
   {
       if(stateImageView != null)
       {
           stateImageView.setImageResource(resId);
       }
   }
   
   public void setStateImageViewVisible(int v)
   {
       if(stateImageView != null)
       {
           stateImageView.setVisibility(v);
       }
   }
   
   public void setViewVisibility(int v)
   {
       this.setVisibility(v);
   }
   
   public void getLoadingstyle()
   {
       // No null checks here: initView must have found all three children, or this throws. It
       // switches the view to progress only.
       stateProgressBar.setVisibility(View.VISIBLE);
       stateTextView.setVisibility(View.GONE);
       stateImageView.setVisibility(View.GONE);
   }
}
