/*
 * Shows a draggable floating logo over an Activity. It snaps to the nearer screen edge when
 * released and fades to half opacity after three seconds of inactivity. The constructor measures
 * the layout into the static viewWidth and viewHeight and may show a phone-binding tip, which is
 * hidden again after three seconds. Touch events move the window through the static mParams, so
 * setParams must run before any drag. A tap opens the menu window, and a drag starts
 * AttachedAnimationTask, whose end schedules the delayed FadeAnimationRunnable. Binding-state
 * callbacks can show the tip again and resize the window.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.basic.BindstateListener;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.lang.reflect.Field;

/**
 * Description: 浮动Logo窗口，可移动，贴边<br>
 * 
 */

public class LogoWindow extends LinearLayout implements BindstateListener{
	
	/**窗口宽度*/
	public static int viewWidth;
	/**窗口高度*/
	public static int viewHeight;
	/**手机屏幕的宽度*/
	private int mScreenWidth = 0;
	/**手机状态栏的高度*/
	private static int statusBarHeight = 0;
	
	/**窗口参数*/
	public static WindowManager.LayoutParams  mParams;
	/**
	 * Obtained from the context and used for every position update, so the view must stay attached
	 * to this manager.
	 */
	private WindowManager windowManager;
	/**logo布局*/
	private RelativeLayout layoutMain;
	/**屏幕中x，y 坐标*/
	private float xInScreen ,yInScreen;
	/**按下时x，y坐标*/
	private float xDownInScreen ,yDownInScreen;
	/**View中那个x，y坐标*/
	private float xInView ,yInView;
	/**logo点击时临时标志*/
	public boolean isLogoClicked;
	/**
	 * Tip text beside the logo. While it is visible the window is measured wider, and the fade is
	 * suppressed.
	 */
	private TextView txtTips;
	private ImageView imgTag;
	private Context mcontext;
	/**
	 * Checked by the three-second hide so a tip the user interacted with is not hidden; nothing
	 * shown here sets it to true.
	 */
	private boolean isTipsClicked;
	private View view;
	/**
	 * Last window position, kept for getlogoX and getlogoY; it is set by setParams and by each
	 * updateViewPosition.
	 */
	private int x;
	private int y;
	public LogoWindow(Context context) {
		super(context);
		mcontext = context;
		initStatusBarHeight();
		windowManager = (WindowManager)mcontext.getSystemService(
				mcontext.WINDOW_SERVICE);
		
		// The screen width drives the half-screen choice of which edge to slide to and the clamp
		// for the right edge.
		mScreenWidth = windowManager.getDefaultDisplay().getWidth();
		view = LayoutInflater.from(mcontext).inflate(ResourceUtil.getLayoutId(mcontext, "ks_window_logo"),this);
		// Measuring with WRAP_CONTENT before attachment gives the size used as the window's width
		// and height.
		view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewWidth = view.getMeasuredWidth();
		viewHeight = view.getMeasuredHeight();
		txtTips = (TextView)view.findViewById(ResourceUtil.getId(mcontext, "logo_window_tips"));
		imgTag = (ImageView)view.findViewById(ResourceUtil.getId(mcontext, "logo_window_tag"));
		layoutMain = (RelativeLayout)view.findViewById(ResourceUtil.getId(mcontext, "logo_window_main"));
		//第一次登陆游戏，并且没绑定手机时，重新测量宽度并上报。
		if(Constant.PASSPORT != null){
			String strFlag = Constant.PASSPORT + Constant.UNBOUND_LOGIN_TIME;
			int loginTime = SdkSharePreferences.getInt(strFlag);
			// The tip shows only when no phone is bound and the stored unbound-login counter for
			// this passport is exactly 2; the view is then measured again so viewWidth includes
			// the tip.
			if(Constant.BIND_PHONE_CODE ==0 && loginTime==2){
				txtTips.setVisibility(View.VISIBLE);
				view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				viewWidth = view.getMeasuredWidth();
				KInfocHelper.reportTabShow(Constant.VIEW_WINDOW_LOGO_TIPS_ID);
			}
		}
		//3s后，隐藏提示
		UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable() {
			
			@Override
			public void run() {
				// After three seconds the window shrinks back to the logo's own width, and
				// WindowHelper reapplies the layout.
				if(!isTipsClicked){
					if(txtTips.getVisibility() ==View.VISIBLE){
						txtTips.setVisibility(View.GONE);
						viewWidth = layoutMain.getMeasuredWidth();
						WindowHelper.getInstance().updateLogoWindow();
						
					}
				}
			}
		}, 3*1000);
		 startFadingAnimation();
		 //汇报logo展示
		 KInfocHelper.reportTabShow(Constant.VIEW_WINDOW_LOGO_ID);
		 //切换账号登录成功
		 if(SdkSharePreferences.isswitchAccount()){
			 KInfocHelper.reportSource(Constant.SHOW_WINDOWS_ACTIVEID,AccountFileLocalManager.userType,Constant.STATE_SUCCESS,Constant.PASSPORT);
			 SdkSharePreferences.setSwitchAccount(false);
		 }
		 //注册绑定状态通知
		 AccountFileLocalManager.getInstance().registerShowbindsatelistener(this);
	}
	/**
	 * 新建一个透明度动画。	 
	 * @param fromAlpha 开始的透明度 	 
	 * @param toAlpha 结束的透明度 	 
	 * @param duration 动画时长	 
	 */
	public static final Animation mkFadeAnim(float fromAlpha, float toAlpha, long duration) {
	  	// setFillAfter keeps the final alpha after the animation ends, so the logo stays half
	  	// transparent until the next ACTION_DOWN clears the animation.
	  	AlphaAnimation animation	= new AlphaAnimation(fromAlpha, toAlpha);
	  	animation.setDuration(duration);
	  	animation.setFillAfter(true);
	  	return animation;
	  }
	  
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		/**
		 * 按下
		 */
		case MotionEvent.ACTION_DOWN:
			// A new press restores full opacity and stops any edge slide, so the finger takes
			// control of the position.
			if (layoutMain.getAnimation() != null) {
			    layoutMain.clearAnimation();
			    layoutMain.invalidate();
			}
			if (mAttachedAnimationTask != null) {
			    mAttachedAnimationTask.setExpired();
			    mAttachedAnimationTask = null;
			}
			isLogoClicked = true;
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// The status bar height is subtracted so that screen y matches window coordinates
			// below the status bar.
			yDownInScreen = event.getRawY() - statusBarHeight;
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			break;
		/**
		 * 松开
		 */
		case MotionEvent.ACTION_UP:
			isLogoClicked = false;
			// A movement under 10 px on both axes counts as a tap. xInScreen is changed only by
			// ACTION_MOVE, so a press with no moves always counts as a tap.
			if (Math.abs(xDownInScreen - xInScreen) < 10.0f && Math.abs(yDownInScreen - yInScreen) < 10.0f ) {
				WindowHelper.getInstance().showMenuWindow(KSGameSdkManager.getInstance().getGameWorldContext());
				// If the menu did not open, the fade restarts. Otherwise the pending fade is
				// cancelled so the logo stays opaque beside the menu.
				if(!WindowHelper.getInstance().isMenuShow()){
					startFadingAnimation();
				}else{
					if (mFadeAnimationRunnable != null) {
					    mFadeAnimationRunnable.setExpired();
					    mFadeAnimationRunnable = null;
					}
				}
				KInfocHelper.reportButtonSuccess(Constant.VIEW_WINDOW_LOGO_ID, Constant.VIEW_WINDOW_LOGO_BTN_ID,Constant.STATE_SUCCESS,0);
			}else {
				startAttachedAnimation();
			}
			break;
		/**
		 * 滑动
		 */
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
            yInScreen = event.getRawY() - statusBarHeight;
            KSLog.debug("onTouchEvent","event.getRawY()："+event.getRawY()+"event.getRawX() "+event.getRawX() + " statusBarHeight:"+statusBarHeight);
            // 手指移动的时候更新小悬浮窗的位置
            updateViewPosition();
            // Once a drag passes the 10 px tap tolerance, an open menu is closed and the logo
            // window is shown again.
            if(Math.abs(xDownInScreen - xInScreen) > 10.0f || Math.abs(yDownInScreen - yInScreen) > 10.0f){
            	if (WindowHelper.getInstance().isMenuShow()) {
    				WindowHelper.getInstance().removeMenuWindow(mcontext);
    				WindowHelper.getInstance().showLogoWindow(mcontext);
				}
            }
			break;
		/**
		 *  退出
		 */
		case MotionEvent.ACTION_OUTSIDE:
			// A touch outside the window hides the tip and closes the menu, mirroring the
			// three-second timeout.
			if(txtTips.getVisibility()==View.VISIBLE){
				txtTips.setVisibility(View.GONE);
				viewWidth = layoutMain.getMeasuredWidth();
				WindowHelper.getInstance().updateLogoWindow();
			}
			if (WindowHelper.getInstance().isMenuShow()) {
				WindowHelper.getInstance().removeMenuWindow(mcontext);
				WindowHelper.getInstance().showLogoWindow(mcontext);
			}
			break;

		default:
			break;
	}
		// Consuming every event, including ACTION_DOWN, is what keeps the later MOVE and UP events
		// coming to this view.
		return true;
	}
	
	/** 当前自动贴边动画执行的线程*/
	private AttachedAnimationTask mAttachedAnimationTask = null;
	  
	/**
	 * 自动贴边动画
	 */
	private void startAttachedAnimation() {
	    if (mAttachedAnimationTask != null) {
	        mAttachedAnimationTask.setExpired();
	        mAttachedAnimationTask = null;
	    }
	    mAttachedAnimationTask = new AttachedAnimationTask();
	    // The direction is -1 in the right half, which makes xInScreen grow, and 1 in the left
	    // half, which slides left. For example, on a 1080 px screen a release at x 700 gives -1.
	    mAttachedAnimationTask.execute(xInScreen > mScreenWidth / 2 ? -1 : 1);
	}
	  
  /**
   * 贴边动画执行线程
   * 
   *
   */
  final class AttachedAnimationTask extends AsyncTask<Integer, Void, Void> {

	/**
	 * Volatile because the UI thread sets it while the background loop reads it.
	 */
	private volatile boolean isExpired = false;
	  
    public void setExpired() {
    	isExpired = true;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        // Defaults to 1, a leftward slide, when no direction is passed.
        int disPerRound = 1;
        if (params.length > 0) {
            disPerRound = params[0];
        }
        while (!AttachedAnimationTask.this.isExpired) {
        	xInScreen -= disPerRound * 10;
            publishProgress();
            try {
                // Each round moves 10 px and then waits 5 ms, which paces the slide.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Clamps at the edges and ends the loop. With screen 1080, viewWidth 120 and xInView 40,
        // xInScreen becomes 1000, so mParams.x is 960 and the right edge is flush. At the left,
        // xInScreen equals xInView, so mParams.x is 0.
        if (xInScreen >= mScreenWidth) {
        	xInScreen = mScreenWidth - viewWidth + xInView;
            setExpired();
        } else if(xInScreen <= xInView){
        	xInScreen = xInView;
            setExpired();
        }
        updateViewPosition();
    }

    @Override
    protected void onPostExecute(Void result) {
        // After the snap finishes, the usual three-second fade is scheduled.
        startFadingAnimation();
    }

  }
  
  /** 当前透明动画线程*/
  private FadeAnimationRunnable mFadeAnimationRunnable = null;
  
  protected void startFadingAnimation() {
	  // 暂停后台线程
	  if (mFadeAnimationRunnable != null) {
		  // The older runnable is only marked expired; it still runs but returns at once, so only
		  // the newest one fades the logo.
		  mFadeAnimationRunnable.setExpired();
		  mFadeAnimationRunnable = null;
	  }
	  mFadeAnimationRunnable = new FadeAnimationRunnable();
	  UiInstance.getInstance().postRunnableDelayedToHandler(mFadeAnimationRunnable, 3*1000);
  }
	
	  /**
	   * 半透动画执行线程
	   * 
	   */
	  final class FadeAnimationRunnable implements Runnable {
		  
		private boolean isExpired = false;
		  
		public void setExpired() {
		    isExpired = true;
		}
		
		@Override
		public void run() {
			if (FadeAnimationRunnable.this.isExpired) {
			    return;
			}
			// Fades only while the logo is not pressed and the tip is gone, animating from 1.0 to
			// 0.5 alpha over 500 ms.
			if (!isLogoClicked) {
			    if (txtTips.getVisibility() == View.GONE) {
			
			        Animation animation = mkFadeAnim(1.0f, 0.5f, 500);
			        layoutMain.startAnimation(animation);
			    }
			}
		}
	}
	  
	public void setParams(WindowManager.LayoutParams param) {
		// The params object is static and modified in place, so it must be the same object the
		// window was added with.
		mParams = param;
		x = mParams.x;
    	y = mParams.y;
	}

	
	/**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
    	Activity act = (Activity) mcontext ;
    	// Skips the update once the host Activity is finishing.
    	if(act == null || act.isFinishing()){
    		return;
    	}
        // Subtracting the touch offset inside the view keeps the grabbed point under the finger.
        // For example, raw (500, 300), status bar 50 and offset (20, 30) give window position
        // (480, 220).
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        x = mParams.x;
    	y = mParams.y;
    	KSLog.debug("updateViewPosition","x:"+x+" y:"+y+" xInScreen:"+xInScreen+" xInView:"+xInView);
    	KSLog.debug("updateViewPosition"," yInScreen:"+yInScreen+" yInView:"+yInView);
        windowManager.updateViewLayout(this, mParams);
    }
    
    /**
     * 初始化状态栏的高度（非全屏时）。
     * @return 始终返回0。
     */
    private int initStatusBarHeight() {
        Activity act = (Activity) mcontext;
        WindowManager.LayoutParams uiParams = act.getWindow().getAttributes();
        // Runs only once per process because the height is static. A fullscreen Activity leaves it
        // at 0, since there is no status bar offset.
        if (statusBarHeight != 0 || (uiParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return 0;
        }
        try {
            // Reflection reads the resource id of the platform's status_bar_height dimension and
            // converts it to pixels. Any failure is printed and the height stays 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
	public static int getStatusBarHeight()
	{
		return statusBarHeight;
	}
	@Override
	public void onBindingState(final int state) {
		// Posted through UiInstance with a 2 ms delay so that the view changes happen on that
		// handler rather than in the caller's thread.
		UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable() {
			
			@Override
			public void run() {
				if(imgTag==null)
				{
					return;
				}
				// State 0 applies the same tip rule as the constructor. It shows the tip, widens
				// the window, and reports the tip display again.
				if(state == 0)
				{
					String strFlag = Constant.PASSPORT + Constant.UNBOUND_LOGIN_TIME;
					int loginTime = SdkSharePreferences.getInt(strFlag);
					if(Constant.BIND_PHONE_CODE ==0 && loginTime==2){
						if(txtTips!=null)
						{
							txtTips.setVisibility(View.VISIBLE);
						}
						if(view!=null)
							view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						viewWidth = view.getMeasuredWidth();
						WindowHelper.getInstance().updateLogoWindow();
						KInfocHelper.reportTabShow(Constant.VIEW_WINDOW_LOGO_TIPS_ID);
					}
				}
			}
		},2);
	}
	/**
	 * Returns the last window x set by setParams or by a drag or snap, not a live query of the
	 * window.
	 */
	public int getlogoX(){
    	return x;
    }
    public int getlogoY(){
    	return y;
    }
}
