/*
 * Keeps one shared instance that adds, positions and removes the SDK's floating views (logo, menu,
 * switch button, bind-phone tip and screenshot overlay) through the caller's WindowManager. Each
 * show method returns early for a finishing activity and clears its view reference if addView
 * throws. Most show methods build a new view only when none exists or the stored one belongs to
 * another context, and create their layout params once; the menu instead toggles and rebuilds its
 * params on every open. removeWindows takes every view off and then recycle clears the cached
 * params, so the next show rebuilds them.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.ui.view.ShotScreenView;

public class WindowHelper {
	/**
	 * Created lazily in getInstance, which is synchronized so two threads cannot each build one.
	 */
	private static WindowHelper mWindowHelper;
	/**
	 * Reassigned from the passed context by every show and remove call, so after any of them it
	 * belongs to that caller; recycle sets it to null, which makes updateLogoWindow do nothing.
	 */
	private WindowManager windowManager;

	private WindowManager.LayoutParams logoWindowParams;
	private WindowManager.LayoutParams menuWindowParams;
	private LayoutParams switchWindowParams;
	private LayoutParams bindPhoneWindowParams;
	private LayoutParams shotViewParams;
	// 菜单
	private MenuWindow menuWindow;
	// 应用，LOGO
	private LogoWindow logoWindow;
	// 切换账号按钮
	private SwitchWindow switchWindow;
	// 首页的提示绑定窗口
	private BindPhoneWindow bindPhoneWindow;
	// 截屏动画遮罩层
	private ShotScreenView shotScreenView;

	public static synchronized WindowHelper getInstance() {
		if (mWindowHelper == null) {
			mWindowHelper = new WindowHelper();
		}
		return mWindowHelper;

	}

	/**
	 * 显示logo，位于屏幕左侧中部
	 * 
	 * @param context
	 */
	public void showLogoWindow(Context context) {
		Activity activity = (Activity) context;
		// The cast throws for a context that is not an Activity; a null or finishing activity adds
		// nothing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		windowManager = getWindowManager(activity);

		int height = windowManager.getDefaultDisplay().getHeight();
		// A new logo is built when none exists or the stored one was made for a different context;
		// a repeat call from the same context changes nothing.
		if (logoWindow == null || (logoWindow.getContext()!= null && context != logoWindow.getContext())) {
			if (logoWindow != null && logoWindow.getParent() != null) {
				// Still shown on the other activity: taken off there first, so no window is left behind.
				((WindowManager) logoWindow.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(logoWindow);
			}
			logoWindow = new LogoWindow(activity);
			// Params are reused for every later logo, so any values they hold carry over; they are
			// rebuilt only after recycle clears them. The start position is the left edge at half
			// the display height, e.g. y = 960 on a 1920-pixel-high display.
			if (logoWindowParams == null) {
				logoWindowParams = new WindowManager.LayoutParams();
				logoWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				logoWindowParams.format = PixelFormat.RGBA_8888;
				// Not focusable and not touch-modal, so the activity keeps key focus and touches
				// outside the logo reach it, while outside touches are still reported to the logo.
				logoWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
				logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				logoWindowParams.width = LogoWindow.viewWidth;
				logoWindowParams.height = LogoWindow.viewHeight;

				logoWindowParams.x = 0;
				logoWindowParams.y = height / 2;
			}

			// An addView failure drops the view, so nothing later removes a window never added.
			try {
				// The logo receives the same params object the window is added with.
				logoWindow.setParams(logoWindowParams);
				windowManager.addView(logoWindow, logoWindowParams);

				int[] location = new int[2];
				logoWindow.getLocationOnScreen(location);
				int xInScreen = location[0];
				int yInScreen = location[1];
			} catch (Exception e) {
				logoWindow = null;
			}
		}

	}

	// 更新LogoWindow
	public void updateLogoWindow() {
		// Needs a tracked logo, its params and a manager; it re-applies the current static
		// LogoWindow size to the window.
		if (logoWindow != null && logoWindowParams != null && windowManager != null) {
			logoWindowParams.width = LogoWindow.viewWidth;
			logoWindowParams.height = LogoWindow.viewHeight;
			windowManager.updateViewLayout(logoWindow, logoWindowParams);
		}

	}

	public void showSwitchWindow(Context context) {
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		windowManager = getWindowManager(activity);
		int width = windowManager.getDefaultDisplay().getWidth();
		if (switchWindow == null || (switchWindow.getContext()!= null && context != switchWindow.getContext())) {
			switchWindow = new SwitchWindow(activity);
			if (switchWindowParams == null) {
				switchWindowParams = new WindowManager.LayoutParams();
				switchWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				switchWindowParams.format = PixelFormat.RGBA_8888;
				switchWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
				switchWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				switchWindowParams.width = SwitchWindow.mViewWidth;
				switchWindowParams.height = SwitchWindow.mViewHeight;
				// Right-aligned with a gap of one seventh of its width and lowered by four fifths
				// of its height: on a 1080-pixel-wide display with a 140 by 70 view, x = 1080 -
				// 140 - 20 = 920 and y = 56.
				switchWindowParams.x = width - SwitchWindow.mViewWidth - SwitchWindow.mViewWidth / 7;
				switchWindowParams.y = SwitchWindow.mViewHeight * 4 / 5;
			}
			try {
				windowManager.addView(switchWindow, switchWindowParams);
			} catch (Exception e) {
				switchWindow = null;
			}
		}

	}

	public void showBindPhoneTipsWindow(Context context) {
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		windowManager = getWindowManager(context);

		if (bindPhoneWindow == null || (bindPhoneWindow.getContext()!=null && context != bindPhoneWindow.getContext())) {
			bindPhoneWindow = new BindPhoneWindow(context);
			if (bindPhoneWindowParams == null) {
				bindPhoneWindowParams = new WindowManager.LayoutParams();
				bindPhoneWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				bindPhoneWindowParams.format = PixelFormat.RGBA_8888;
				bindPhoneWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// With only TOP gravity the window is centered horizontally, so x = 0 adds no
				// horizontal offset and y = 30 places it 30 pixels below the top.
				bindPhoneWindowParams.gravity = Gravity.TOP;
				bindPhoneWindowParams.width = BindPhoneWindow.mViewWidth;
				bindPhoneWindowParams.height = BindPhoneWindow.mViewHeight;

				bindPhoneWindowParams.x = 0;
				bindPhoneWindowParams.y = 30;

			}
			// The countdown is reset and started before adding, so each newly built tip begins a
			// full countdown.
			bindPhoneWindow.resetCountDown();
			bindPhoneWindow.startCountDown();
			try {
				windowManager.addView(bindPhoneWindow, bindPhoneWindowParams);
			} catch (Exception e) {
				bindPhoneWindow = null;
			}
		}
	}

	public void showScreenShotView(Context context, ShotScreenView.OnShotPlayDoneListener onShotPlayDoneListener) {
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		windowManager = getWindowManager(context);
		// The display metrics size both the overlay view and its params, so the overlay covers the
		// whole display.
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Built fresh only when none exists or it belongs to another context; the done listener is
		// attached before the view is added, and play starts only after addView succeeds.
		if (shotScreenView == null || ( shotScreenView.getContext() != null && context != shotScreenView.getContext())) {
			shotScreenView = new ShotScreenView(context, screenWidth, screenHeight);
			shotScreenView.setShotPlayDoneListener(onShotPlayDoneListener);
			if (shotViewParams == null) {
				shotViewParams = new WindowManager.LayoutParams();
				shotViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				shotViewParams.format = PixelFormat.RGBA_8888;
				shotViewParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
				shotViewParams.gravity = Gravity.TOP;
				shotViewParams.width = screenWidth;
				shotViewParams.height = screenHeight;
				shotViewParams.x = 0;
				shotViewParams.y = 0;
			}

			try {
				windowManager.addView(shotScreenView, shotViewParams);
				shotScreenView.startPlay();
			} catch (Exception e) {
				shotScreenView = null;
			}
		}
	}

	public void removeScreenShotView(Context context) {
		// Does nothing when no overlay is tracked; otherwise it removes the overlay and clears the
		// reference so the next show builds a new one.
		if (shotScreenView != null) {
			windowManager = getWindowManager(context);
			windowManager.removeView(shotScreenView);
			shotScreenView = null;
		}
	}

	public void removeLogoWindow(Context context) {
		if (logoWindow != null) {
			windowManager = getWindowManager(context);
			windowManager.removeView(logoWindow);
			logoWindow = null;
		}
	}

	/**
	 * 移除所有悬浮层
	 * 
	 * @param context
	 */
	public void removeWindows(Context context) {
		// Removing the logo first means removeMenuWindow finds no logo and starts no fade; recycle
		// runs only after every view is off.
		removeLogoWindow(context);
		removeMenuWindow(context);
		removeSwitchWindow(context);
		removeBindPhoneTipsWindow(context);
		removeScreenShotView(context);
		recycle();
	}

	/**
	 * 显示菜单
	 * 
	 * @param context
	 */
	public void showMenuWindow(Context context) {
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		windowManager = getWindowManager(context);

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		// 记录logo位置
		int logoxInScreen = 0;
		int logoyInScreen = 0;
		// Without a logo the menu is placed as if the logo were at (0, 0).
		if (logoWindow != null) {
			logoxInScreen = logoWindow.getlogoX();
			logoyInScreen = logoWindow.getlogoY();
		}

		// Acts as a toggle: a menu made for this context, or one whose context is null, is
		// removed; otherwise a new menu is built and the field now points to it.
		if (menuWindow != null && (menuWindow.getContext() == null || context == menuWindow.getContext())) {
			removeMenuWindow(context);
		} else {
			menuWindow = new MenuWindow(context);
			// menu Window
			menuWindowParams = new WindowManager.LayoutParams();
			// The menu opens on the side of the logo with more room and is centered vertically on
			// it. Example: screen 1080 wide, logo at (900, 500) and 100 by 100, menu 300 by 400: x
			// = 900 - 300 = 600, y = 500 - (400 - 100) / 2 = 350.
			menuWindowParams.x = logoxInScreen>screenWidth/2?logoxInScreen-MenuWindow.viewWidth:logoxInScreen+LogoWindow.viewWidth;
			menuWindowParams.y = logoyInScreen - (MenuWindow.viewHeight - LogoWindow.viewHeight) / 2;
			
			menuWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			
			 menuWindowParams.flags  = LayoutParams.FLAG_NOT_FOCUSABLE |
			 LayoutParams.FLAG_NOT_TOUCH_MODAL |
			 LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

			menuWindowParams.format = PixelFormat.RGBA_8888;
			menuWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			// Width is clipped to fit: past the right edge it shrinks to screenWidth - x, and for
			// a negative x it becomes the logo's x. Example: screen 720, logo at x 340 and 100
			// wide, menu 300 wide: x = 440, and 440 + 300 > 720, so width = 280.
			if (menuWindowParams.x + MenuWindow.viewWidth > screenWidth) {
				menuWindowParams.width = screenWidth - menuWindowParams.x;

			} else if (menuWindowParams.x < 0) {
				menuWindowParams.width = logoxInScreen;
			} else {
				menuWindowParams.width = MenuWindow.viewWidth;
			}

			menuWindowParams.height = MenuWindow.viewHeight;

			try {
				windowManager.addView(menuWindow, menuWindowParams);
				menuWindow.requestLayout();
				menuWindow.invalidate();
			} catch (Exception e) {
				menuWindow = null;
			}
			
			// Reported whenever a new menu is attempted, even if addView failed; the toggle-off
			// path reports nothing.
			KInfocHelper.reportTabShow(Constant.VIEW_WINDOW_MENU_ID);
		}

	}

	
	/**
	 * 菜单是否呼出
	 */
	public boolean isMenuShow() {
		if (menuWindow != null) {
			return true;
		}
		return false;
	}

	/**
	 * 移除菜单
	 * 
	 * @param context
	 */
	public void removeMenuWindow(Context context) {
		if (menuWindow != null) {
			windowManager = getWindowManager(context);
			windowManager.removeView(menuWindow);
			menuWindow = null;

			// The logo, if still tracked, starts its fading animation once the menu is gone;
			// removeWindows removes the logo first, so no fade starts there.
			if (logoWindow != null) {
				logoWindow.startFadingAnimation();
			}
		}
	}

	/**
	 * 移除切换窗口
	 * 
	 * @param context
	 */
	public void removeSwitchWindow(Context context) {
		if (switchWindow != null) {
			windowManager = getWindowManager(context);
			windowManager.removeView(switchWindow);
			switchWindow = null;
		}
	}

	/**
	 * 移除首页绑定手机提示
	 * 
	 * @param context
	 */
	public void removeBindPhoneTipsWindow(Context context) {
		if (bindPhoneWindow != null) {
			windowManager = getWindowManager(context);
			windowManager.removeView(bindPhoneWindow);
			bindPhoneWindow = null;
		}
	}

	/**
	 * Clears the manager and every params object but leaves the view fields as they are;
	 * removeWindows calls it only after all the remove calls.
	 */
	public void recycle() {
		windowManager = null;
		logoWindowParams = null;
		menuWindowParams = null;
		switchWindowParams = null;
		bindPhoneWindowParams = null;
		shotViewParams = null;
	}

	/**
	 * 窗口显示
	 */
	public boolean isWindowShowing() {
		// Only the menu counts here; a logo or switch button alone still returns false.
		if (menuWindow != null) {
			return true;
		}

		return false;
	}

	private WindowManager getWindowManager(Context context) {
		// Also writes the shared field, so every caller of this helper updates windowManager as a
		// side effect.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return windowManager;
	}
}
