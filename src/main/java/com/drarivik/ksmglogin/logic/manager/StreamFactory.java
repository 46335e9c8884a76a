/*
 * Locates and reads the SDK's files: login cache text and banner images. Each path helper picks a
 * folder under external storage when it is mounted, or the app cache folder otherwise, creates the
 * folder if missing, and appends a fixed file name. The read methods join a file's lines into one
 * string and return null when the file is absent or an error is caught. Banner images are saved
 * and loaded under the last path segment of their URL.
 */
package com.drarivik.ksmglogin.logic.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 用于对数据流的读取
 */
public class StreamFactory {
	private static final String TAG = "StreamFactory";

	/**
	 * An empty or null path falls back to the new login cache file.
	 */
	public static String getStreamDataFromFile(String path, Context context)
			throws IOException {
		String strResGsonPath = null;
		BufferedReader br = null;
		FileReader read  = null;
		if(TextUtils.isEmpty(path)) {
			path = getNewExternalPath(context);
		} 
		try {
			
			File file = new File(path);
			if(file != null && file.exists()) {
				read = new FileReader(file);
				br = new BufferedReader(read);
				StringBuffer sb = new StringBuffer();
				String str;
				// Lines are appended without their line breaks, and reading stops at end of file
				// or at the first empty line. For example, lines "a", "b", "", "c" give "ab".
				while (!TextUtils.isEmpty(str = br.readLine())) {
					sb.append(str);
				}
				strResGsonPath = sb.toString();
			}
		} catch (Exception ee) {
			// Open and read errors are only logged, leaving the result null; only closing can
			// throw IOException out of this method.
			KSLog.error(TAG, "Exception:" + ee.getMessage());
		} finally {
			if(br != null) {
				br.close();
			}
	        if(read != null){
	        	read.close();
	        }
		}
		return strResGsonPath;
	}

	/**
	 * 旧版本的登录缓存。
	 */
	public static String getOldStreamDataFromFile(Context context)
			throws IOException {
		String strResGsonPath = null;
		BufferedReader br = null;
		FileReader read  = null;
		// Always reads the old cache file; the reading itself works as in getStreamDataFromFile.
		String path = getOldExternalPath(context);
		try {
			
			File file = new File(path);
			if(file != null && file.exists()) {
				read = new FileReader(file);
				br = new BufferedReader(read);
				StringBuffer sb = new StringBuffer();
				String str;
				while (!TextUtils.isEmpty(str = br.readLine())) {
					sb.append(str);
				}
				strResGsonPath = sb.toString();
			}
		} catch (Exception ee) {
			KSLog.error(TAG, "Exception:" + ee.getMessage());
		} finally {
			if(br != null) {
				br.close();
			}
	        if(read != null){
	        	read.close();
	        }
		}
		return strResGsonPath;
	}
	
	/**
	 * 老版本的登录缓存。
	 */
	public static String getOldExternalPath(Context context) {
		File fileDir = null;
		File cacheDir = context.getCacheDir();
		KSLog.debug(TAG, "cacheDir:" + cacheDir);
		String fileName = "ks_login";
		// External storage is used only when it is mounted; otherwise the file goes in the app
		// cache folder.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			fileDir = new File(sdDir.getAbsolutePath(), File.separator + "kingsoft" + File.separator +"ksnmgsdk");
		} else {
			fileDir = context.getCacheDir();
		}
		// Missing folders are created so that callers can use the returned path directly.
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String path = fileDir.getAbsolutePath() + File.separator + fileName;
		KSLog.debug(TAG, "getOldExternalPath path:" + path);
		return path;
	}
	

	/**
	 * 新版本的登录缓存
	 */
	public static String getNewExternalPath(Context context) {
		// Uses the same folder rules as getOldExternalPath but a different file name, so the old
		// and new caches sit side by side.
		String fileName = "ks_newlogin";
		File fileDir = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			fileDir = new File(sdDir.getAbsolutePath(), File.separator + "kingsoft" + File.separator +"ksnmgsdk");
		} else {
			fileDir = context.getCacheDir();
		}
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String path = fileDir.getAbsolutePath() + File.separator + fileName;
		KSLog.debug(TAG, "getNewExternalPath path:" + path);
		return path;
	}
	
	/**
	 * Uses a separate external folder, with the app cache folder as the fallback.
	 */
	public static String getSourceFilePath(Context context) {
	
		File fileDir = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			fileDir = new File(sdDir.getAbsolutePath(), File.separator + "ShoujiKong");
		} else {
			fileDir = context.getCacheDir();
		}
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String path = fileDir.getAbsolutePath() + File.separator + "derivate";
		KSLog.debug(TAG, "getSourceFilePath path:" + path);
		return path;
	}
	
	
	public static void writeBannerImage(String url, Bitmap bitmap) {
		if(bitmap == null) {
			return;
		}
		String fileName = urlToFileName(url);
		File file = new File(fileName);
		FileOutputStream fos = null;
		// An existing file is kept unchanged; the bitmap is written only for a name not yet
		// stored, as JPEG at quality 100.
		if(!file.exists()) {
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					if (fos != null) {
						// Flushing before close pushes the compressed bytes to the file; errors
						// from flush or close are only printed.
						fos.flush();
						fos.close();
						
						fos = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Bitmap readBannerImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = null;
		String fileName = urlToFileName(url);
		File file = new File(fileName);
		if(file.exists()) {
			try {
				// Returns null when the file is missing or cannot be decoded.
				bitmap = BitmapFactory.decodeFile(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
		
	public static String urlToFileName(String url) {
		File fileDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			fileDir = new File(sdDir.getAbsolutePath(), File.separator
					+ "kingsoft" + File.separator + "ksnmgsdk"
					+ File.separator + "banner");
		} else {
			// No Context is passed in, so the fallback cache folder comes from the context held by
			// KSGameSdkManager.
			fileDir = KSGameSdkManager.getInstance().getInitContext().getCacheDir();
		}
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		
		// The file name is everything after the last slash; for example, "img/pic.jpg" gives
		// "pic.jpg" inside the banner folder.
		int lastIndex = url.lastIndexOf("/");
		if (lastIndex < 0) {
			lastIndex = 0;
		}
		String fileName = 
			fileDir.getAbsolutePath() + File.separator + url.substring(lastIndex+1);
		return fileName ;
	}
	
	/**
	 * True only if a file for the URL's name already exists; it does not check whether that file
	 * decodes.
	 */
	public static boolean isBannerLoaded(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String fileName = urlToFileName(url);
		File file = new File(fileName);
		return file.exists();
		
	}
	
}
