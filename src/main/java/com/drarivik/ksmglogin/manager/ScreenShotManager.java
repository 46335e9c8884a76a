/*
 * Takes a screenshot when the device is shaken, while this app's own activity is on top.
 * activeShakeShot binds a ShakeDetector to a context and starts it, so it must run before anything
 * else. The shake listener, capture, result callback and media scan all use that detector's
 * context. On a shake, a capture animation plays and the shutter sound starts. A worker thread
 * then tries the root screencap command into a temp folder, and if that fails it reads the raw
 * framebuffer through su and saves it as PNG. The result callback moves the file into USER_DIR,
 * has the media scanner index it, shows a toast on the UI thread and reports the outcome.
 */
package com.drarivik.ksmglogin.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.sensor.ShakeDetector;
import com.drarivik.ksmglogin.ui.floatwindow.WindowHelper;
import com.drarivik.ksmglogin.ui.floatwindow.WindowsMessageToast;
import com.drarivik.ksmglogin.ui.view.ShotScreenView;
import com.drarivik.ksmglogin.util.FileUtil;
import com.drarivik.ksmglogin.util.ResourceUtil;
import com.drarivik.ksmglogin.util.RootUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 截屏管理类
 * 
 * 
 */
public class ScreenShotManager {
	/**
	 * Single shared instance, created lazily in getInstance.
	 */
	private static ScreenShotManager mManager;
	
	private ShakeDetector mShakeDetector;
	private WindowsMessageToast mToast;
	/**
	 * Folder under the external storage root that holds finished shots; the trailing slash lets a
	 * file name be appended directly.
	 */
	private static String USER_DIR = "金山网游截屏/";
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ScreenShotManager getInstance() {
		if(mManager == null) {
			mManager = new ScreenShotManager();
		}
		
		return mManager;
	}
	
	
	/**
	 * Created on the first finished shot animation and reused for every later shot.
	 */
	private SoundPool mSoundPool;
	/**
	 * True only after the detector started successfully; stopShakeShot clears it.
	 */
	private boolean isActived = false;
	
	/**
	 * 激活摇一摇截屏
	 * 
	 * @param context
	 */
	public void activeShakeShot(Context context) {
		// The detector is rebuilt when a different context is passed, because the shake, shot,
		// toast and scan code all reach the UI through mShakeDetector.getContext(). Each callback
		// casts that context to Activity. The old detector is stopped first, so the new one starts.
		if(mShakeDetector == null || (mShakeDetector != null && mShakeDetector.getContext() != context)) {
			stopShakeShot();
			mShakeDetector = new ShakeDetector(context);
			mShakeDetector.registerOnShakeListener(mOnShakeListener);
		} 
		
		if(mToast == null) {
			mToast = new WindowsMessageToast(context);
		}
		
		// Repeat calls with the same context leave a running detector alone; after a context
		// change, stopShakeShot has cleared the flag, so the new detector starts here.
		if(!isActived()) {
			// 启动摇一摇探测器
			isActived = mShakeDetector.start();
			if(!isActived) {
				// 启动失败
				stopShakeShot();
				mToast.showError(context.getResources().getString(ResourceUtil.getStringId(context, "ks_cm_screen_shot_error")));
			}
			// onShake reads this stored flag, so after a failed start a later shake stops the
			// detector instead of shooting.
			SdkSharePreferences.setActiveShakeScreenShot(isActived);
		}
	}
	
	
	/**
	 * 摇一摇探测器监听
	 */
	private ShakeDetector.OnShakeListener mOnShakeListener = new ShakeDetector.OnShakeListener() {
		
		@Override
		public void onShake() {
			// Shakes are ignored while another app's activity is in front.
			if(!checkIsSelfTop()){
				return;
			}
			
			// The preference can be off while the detector still runs; the next shake then stops
			// the detector.
			if(SdkSharePreferences.isActiveShakeScreenShot()) {
				// 显示摇一摇截屏视图
				WindowHelper.getInstance().showScreenShotView(mShakeDetector.getContext(), 
						new ShotScreenView.OnShotPlayDoneListener() {
							
							@Override
							public void onShotPlayDone() {
								// The capture starts only once the animation has finished and its
								// view has been removed.
								WindowHelper.getInstance().removeScreenShotView(mShakeDetector.getContext());
								if(mSoundPool == null) {
									mSoundPool = new SoundPool(2, AudioManager.STREAM_RING, 5);
									// The sample loads in the background: the first shot plays it once loaded.
									mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
										@Override
										public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
											soundPool.play(sampleId, 1, 1, 0, 0, 1);
										}
									});
									mSoundPool.load(mShakeDetector.getContext(), 
											ResourceUtil.getRawId(mShakeDetector.getContext(), "shot"), 1);
								} else {
									mSoundPool.play(1, 1, 1, 0, 0, 1);
								}
								// The file is first written to the temp folder and moved later by
								// the result callback.
								shot(mShakeDetector.getContext(), getShotScreenTempPath(), mScreenShotCallback);
							}
						});
			} else {
				stopShakeShot();
			}
		}
	};
	
	/**
	 * Receives the capture result; path is empty when no bitmap could be read, and is the full
	 * temp path in all other cases.
	 */
	public interface IScreenShotCallback {
		void onShotResult(boolean isSuccess, String path);
	}
	
	private IScreenShotCallback mScreenShotCallback = new IScreenShotCallback() {
		
		@Override
		public void onShotResult(boolean isSuccess, final String path) {
			// Every UI step below needs the detector's context, so without a detector nothing is
			// shown or reported.
			if(mShakeDetector == null) {
				return;
			}
			
			if(isSuccess) {
				// 移动文件到金山目录
				final String target = moveShotToUserDir(path);
			
				((Activity)mShakeDetector.getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String msg = mShakeDetector.getContext().getResources().getString(
								ResourceUtil.getStringId(mShakeDetector.getContext(), "ks_screen_shot_success_toast"));
						mToast.show(msg + target);
					}
				});
				
				// Reported results for SCREEN_SHOT_ACTIVEID: STATE_SH_SUCCESS or STATE_ERR_SH_PERMIT. savePic
				// adds STATE_ERR_SH_FILE for a missing file and STATE_ERR_SH_IO for other IO errors.
				KInfocHelper.reportSource(
						Constant.SCREEN_SHOT_ACTIVEID, 
						AccountFileLocalManager.userType, Constant.STATE_SH_SUCCESS, "");
			} else {
				((Activity)mShakeDetector.getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String msg = mShakeDetector.getContext().getResources().getString(
								ResourceUtil.getStringId(mShakeDetector.getContext(), "ks_screen_shot_fail_toast"));
						mToast.showError(msg);
					}
				});
				
				KInfocHelper.reportSource(
						Constant.SCREEN_SHOT_ACTIVEID, 
						AccountFileLocalManager.userType, Constant.STATE_ERR_SH_PERMIT, 
						"");
			}
		}
	};
	
	
	/**
	 * 停止摇一摇截屏
	 */
	public void stopShakeShot() {
		if(mShakeDetector != null) {
			mShakeDetector.stop();
			isActived = false;
		}
	}
	
	/**
	 * 截屏
	 * 
	 * @param context
	 * @param path
	 * @param screenShotCallback
	 */
	private void shot(final Context context, final String path, IScreenShotCallback screenShotCallback) {
		// Stores the given callback in the field that the worker thread reads.
		mScreenShotCallback = screenShotCallback;
		FileUtil.createFolder(path, 0);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The full path is the temp folder plus a name from getFileName, so each shot gets
				// its own file unless two are taken within the same second.
				String fullPath = path + getFileName();
				KSLog.info("ScreenCap", "开始截屏");
				// An exit code of 0 means screencap already wrote a PNG at fullPath; any other
				// value falls back to reading the framebuffer.
				int result = RootUtils.execRootCmdSilent("/system/bin/screencap -p " + fullPath);
				KSLog.info("ScreenCap", "ScreenCap:" + result);
				if(result != 0) {
					// ROOT方式失败，使用代码
					Bitmap bitmap = shotByCode(context, fullPath);
					if(bitmap != null) {
						boolean suc = savePic(bitmap, fullPath);
						if(mScreenShotCallback != null) {
							mScreenShotCallback.onShotResult(suc, fullPath);
						}
					} else {
						if(mScreenShotCallback != null) {
							// No bitmap means no file, so the failure is reported with an empty
							// path.
							mScreenShotCallback.onShotResult(false, "");
						}
					}
					
				} else {
					// ROOT方式截屏成功
					if(mScreenShotCallback != null) {
						mScreenShotCallback.onShotResult(true, fullPath);
					}
				}
				
				
			}
		}).start();
	}
	
	
	
	
	
	
	/**
	 * Raw framebuffer device node, read through su in readAsRoot.
	 */
	private static final String DEVICE_FRAME_BUFFER_PATH = "/dev/graphics/fb0";
	
	/**
	 * 截屏
	 * 
	 * @param context
	 * @param fullPath
	 * @return
	 */
	private Bitmap shotByCode(Context context, String fullPath) {
		int deepth;
		  Bitmap scrBitmap;
		// The screen size in pixels sets how many framebuffer bytes are read.
		WindowManager mWinManager = 
				(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = mWinManager.getDefaultDisplay();
		display.getMetrics(metrics);
		
		int height = metrics.heightPixels, 
				width = metrics.widthPixels,
				pixelformat = display.getPixelFormat();
		
			PixelFormat pixelFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(pixelformat, pixelFormat);
			deepth = pixelFormat.bytesPerPixel;

			// The loop below reads 4 bytes per pixel, in blue, green, red order, and skips the
			// fourth byte.
			deepth = 4;
		     // For example, a 720 x 1280 screen at 4 bytes per pixel reads 3,686,400 bytes.
		     byte[] pixelBytes = new byte[height * width * deepth];
		     try {
		    	   
		    	 InputStream inputStream = readAsRoot();
		       DataInputStream dataInputStream =
		         new DataInputStream(inputStream);
		       // readFully blocks until the array is full; if the stream ends early it throws, and
		       // the catch below returns null.
		       dataInputStream.readFully(pixelBytes);
		       inputStream.close();
		       
		       int[] tmpColor = new int[width * height];
			    	  // i steps one pixel at a time, so i / deepth is the pixel index: with 4
			    	  // bytes per pixel, i = 8 fills tmpColor[2].
			    	  for(int i = 0; i < width * height * deepth; i += deepth) {
			    		int b = (pixelBytes[i] & 0xFF),
			    			g = (pixelBytes[i+1] & 0xFF),
			    			r = (pixelBytes[i+2] & 0xFF);
			    		
			    		// Alpha is forced to opaque: bytes b=0x10, g=0x20, r=0x30 give 0xFF302010.
			    		tmpColor[i/deepth] = (0xFF << 24) | (r << 16) | (g << 8) | b;
			    	}
			    	 
			     
		     
		       // tmpColor is row-major with a row length equal to width, matching the framebuffer
		       // order the loop read.
		       scrBitmap = Bitmap.createBitmap(tmpColor,width,height,Bitmap.Config.ARGB_8888);
		             
		            
		     } catch (Exception e) {
		    	 KSLog.info("截屏", "#### 读取屏幕截图失败");
		    	 e.printStackTrace();
		    	 scrBitmap = null;
		     }

		     
			return scrBitmap;
	}
	
	/**
	 * Starts a su shell, writes the cat command to its stdin and returns its stdout, which carries
	 * the raw framebuffer bytes.
	 */
	private InputStream readAsRoot() throws Exception {
	    File deviceFile = new File(DEVICE_FRAME_BUFFER_PATH);
	    Process process = Runtime.getRuntime().exec("su");
	    String cmd = "cat " + deviceFile.getAbsolutePath() + "\n";
	    process.getOutputStream().write(cmd.getBytes());
	    // Closing su's input lets it exit once cat is done.
	    process.getOutputStream().close();
	    return process.getInputStream();
	  }
	
	
	/**
	 * 获取文件名
	 * 
	 * @return
	 */
	private String getFileName() {
		// Calendar.MONTH counts from 0, hence the +1.
		Calendar c = Calendar.getInstance();
		  
		int year = c.get(Calendar.YEAR),
				month = c.get(Calendar.MONTH) + 1,
				day = c.get(Calendar.DAY_OF_MONTH);
		
		// The name is "CM", then year, month and day without zero padding, then seconds since the
		// epoch, then ".png".
		StringBuffer sbFullName = new StringBuffer();
		sbFullName.append("CM")
					.append(year)
					.append(month)
					.append(day)
					.append(System.currentTimeMillis() / 1000)
					.append(".png");
		return sbFullName.toString();
	}
	
	
	/**
	 * 保存文件
	 * 
	 * @param pBitmap
	 * @param fullPath
	 * @return
	 */
	private boolean savePic(Bitmap pBitmap, String fullPath) {
		// Returns true only after compress, flush and close all succeed; each exception type is
		// reported with its own state code and gives false.
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(fullPath);
			if (fos == null) {
				
				return false;
			}
			// PNG is lossless, so the quality value 90 has no effect.
			pBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			
			
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			KInfocHelper.reportSource(Constant.SCREEN_SHOT_ACTIVEID, 
					AccountFileLocalManager.userType, Constant.STATE_ERR_SH_FILE, "");
		} catch (IOException e) {
			e.printStackTrace();
			KInfocHelper.reportSource(Constant.SCREEN_SHOT_ACTIVEID, 
					AccountFileLocalManager.userType, Constant.STATE_ERR_SH_IO, "");
		}
		
		return false;
	}
	
	
	/**
	 * 截屏临时路径
	 * 
	 * @return
	 */
	private String getShotScreenTempPath() {
		// Ends with a separator so shot can append the file name directly.
		StringBuffer sbTempPath = new StringBuffer();
		sbTempPath.append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator)
					.append("kingsoft")
					.append(File.separator)
					.append("ksmgsstmp")
					.append(File.separator);
		return sbTempPath.toString();
	}
	
	
	/**
	 * 移动截屏文件
	 * 
	 * @param orgPath
	 * @return
	 */
	private String moveShotToUserDir(String orgPath) {
		// The folder path is built separately so it can be created before the file is moved into
		// it.
		StringBuffer sbTempPath = new StringBuffer();
		sbTempPath.append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator)
					.append(USER_DIR);
		
		StringBuffer sbFullPaht = new StringBuffer();
		sbFullPaht.append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator)
					.append(USER_DIR)
					.append(FileUtil.getFileNameWithExt(orgPath));
		
		FileUtil.createFolder(sbTempPath.toString(), 0);
		FileUtil.moveFile(orgPath, sbFullPaht.toString());
		// 删除临时截屏文件
		FileUtil.deleteFile(orgPath);
		// Scanning makes the moved file visible to other apps' media queries.
		scan(sbFullPaht.toString());
		return sbFullPaht.toString();
	}
	
	
	/**
	 * 检测自己的进程是否在栈顶
	 * 
	 * @return
	 */
	private boolean checkIsSelfTop() {
		// Without a detector there is no context to check, so the answer is false.
		if (mShakeDetector != null) {
			String pkgName = mShakeDetector.getContext().getPackageName().toString();
			ActivityManager activityManager = (ActivityManager) mShakeDetector.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the front task is requested; the check passes when its top activity's class
			// name contains this app's package name.
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
			if (tasksInfo.get(0).topActivity.getClassName().contains(pkgName)) {
				return true;
			}
		} 
		
		return false;
	}
	
	/**
	 * 是否激活摇一摇截屏
	 * 
	 * @return
	 */
	public boolean isActived() {
		return isActived;
	}

	/**
	 * Scans files one at a time over a single connection: files wait in mList while it connects,
	 * each finished scan starts the next, and the connection closes when the list is empty.
	 */
	final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mediaScannerConnection = null;
		/**
		 * A synchronized list, because files are added from scan and removed from the scanner
		 * callbacks.
		 */
		private List<String> mList = Collections.synchronizedList(new ArrayList<String>());

		public void scan(Context context, String file) {
			if (mediaScannerConnection == null) {
				mediaScannerConnection = new MediaScannerConnection(context, this);
			}

			// Queued files are picked up in onMediaScannerConnected once the connection is up.
			if (!mediaScannerConnection.isConnected()) {
				mList.add(file);
				mediaScannerConnection.connect();
			} else {
				mediaScannerConnection.scanFile(file, "image/png");
			}
		}

		public void onMediaScannerConnected() {
			if (mList.size() > 0) {
				String file = mList.remove(0);
				mediaScannerConnection.scanFile(file, "image/png");
			}
		}

		/**
		 * After a disconnect, isConnected is false again, so the next scan call reconnects.
		 */
		public void onScanCompleted(String path, Uri uri) {
			if(mList.size() > 0) {
				String file = mList.remove(0);
				mediaScannerConnection.scanFile(file, "image/png");
			} else {
				mediaScannerConnection.disconnect();
			}
		}
	}
	
	/**
	 * Created on the first scan and reused, so later files share its queue.
	 */
	private MediaScanner mMediaScanner;
	private void scan(String file){
		if(mMediaScanner == null){
			mMediaScanner = new MediaScanner();
		}
		mMediaScanner.scan(mShakeDetector.getContext(), file);
	}
	
}
