package com.drarivik.ksmglogin.common.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A static logging front end with, for each level, one flag for Logcat and one for appending to a
 * file. All ten flags start false, and nothing in this file sets them to true. File output is a
 * line with a timestamp and a level label, appended to android.log in log_path under external
 * storage. At the debug and info levels, file output is kept to four fixed tags. Each format
 * overload calls String.format only when arguments are given.
 */
public abstract class KSLog {
	
	
	private static final String TAG = "Log";
	public static final boolean isReportCrash = false;
	public static final boolean isTest = false;
	public static final boolean isMobile = true;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	/**
	 * Appended to the external storage root in openFile; public and not final, so it can be
	 * changed before logging.
	 */
	public static String log_path = "/kingsoft/Log";
	private static final String LogName = "android.log";

	/**
	 * In each pair, Preset sends that level to Logcat and SDPreset writes it to the file.
	 */
	private static boolean isPrintVerboseLogPreset = false;
	private static boolean isPrintVerboseLogSDPreset = false;
	private static boolean isPrintInfoLogPreset = false;
	private static boolean isPrintInfoLogSDPreset = false;
	private static boolean isPrintWarnLogPreset = false;
	private static boolean isPrintWarnLogSDPreset = false;
	private static boolean isPrintErrorLogPreset = false;
	private static boolean isPrintErrorLogSDPreset = false;
	private static boolean isPrintDebugLogPreset = false;
	private static boolean isPrintDebugLogSDPreset = false;

	/**
	 * log verbose message
	 * 
	 * @Title: verbose
	 * @param tag
	 * @param text
	 * @return void
	 */
	public static void verbose(String tag, String text) {
		if (isPrintVerboseLogPreset) {
			Log.v(tag, " " + text);
		}
		if (isPrintVerboseLogSDPreset) {
			storeLog("v", tag, text);
		}
	}

	public static void verbose(String tag, String format, Object... args) {
		String text = format;
		// With no arguments the format string is used as it is, so a '%' in a plain message is
		// never parsed.
		if (args.length > 0) {
			text = String.format(format, args);
		}
		verbose(tag, text);
	}
	public static void debug(String tag, String text) {
		if (isPrintDebugLogPreset) {
			Log.d(tag, " " + text);
		}
		if (isPrintDebugLogSDPreset) {
			// equals is called on tag, so tag must not be null when file output is on; other tags
			// reach Logcat only.
			if(tag.equals("PushService")||tag.equals("PushRecordPluginManager")
					||tag.equals("PullMsgThread")||tag.equals("SubscribeClient"))
					storeLog("d", tag, text);
		}
	}

	public static void debug(String tag, String format, Object... args) {
		String text = format;
		if (args.length > 0) {
			text = String.format(format, args);
		}
		debug(tag, text);
	}

	/**
	 * log exception in console
	 * 
	 * @Title: printStackTrace
	 * @param tag
	 * @param e
	 * @return void
	 */
	public static void printStackTrace(String tag, Throwable e) {
		if (isPrintErrorLogPreset) {
			// Logcat gets the throwable's string at info level, while the file gets the full stack
			// trace.
			Log.i(tag, " " + e);
		}
		if (isPrintErrorLogSDPreset) {// write in file
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			storeLog("e", tag, sw.toString());
		}
	}

	/**
	 * log normal event
	 * 
	 * @Title: info
	 * @param tag
	 * @param text
	 * @return void
	 */
	public static void info(String tag, String text) {
		if (isPrintInfoLogPreset) {
			Log.i(tag, " " + text);
		}
		if (isPrintInfoLogSDPreset) {
			if(tag.equals("PushService")||tag.equals("PushRecordPluginManager")
			  ||tag.equals("PullMsgThread")||tag.equals("SubscribeClient"))
			storeLog("i", tag, text);
		}
	}

	public static void info(String tag, String format, Object... args) {
		String text = format;
		if (args.length > 0) {
			text = String.format(format, args);
		}
		info(tag, text);
	}

	/**
	 * log warning
	 * 
	 * @Title: warn
	 * @param tag
	 * @param text
	 * @return void
	 */
	public static void warn(String tag, String text) {
		if (isPrintWarnLogPreset) {
			Log.w(tag, " " + text);
		}
		if (isPrintWarnLogSDPreset) {
			storeLog("w", tag, text);
		}
	}

	public static void warn(String tag, String format, Object... args) {
		String text = format;
		if (args.length > 0) {
			text = String.format(format, args);
		}
		warn(tag, text);
	}

	public static void warn(String tag, String text, Throwable throwable) {
		if (isPrintWarnLogPreset) {
			// The throwable goes only to Logcat; the file gets the text alone.
			Log.w(tag, " " + text, throwable);
		}
		if (isPrintWarnLogSDPreset) {
			storeLog("w", tag, text);
		}
	}

	/**
	 * log message at error level
	 * 
	 * @Title: msgLst
	 * @param tag
	 * @param text
	 * @return void
	 */
	public static void msgLst(String tag, String text) {
		// Behaves the same as error(String, String).
		if (isPrintErrorLogPreset) {
			Log.e(tag, " " + text);
		}
		if (isPrintErrorLogSDPreset) {
			storeLog("e", tag, text);
		}
	}

	/**
	 * log error message
	 * 
	 * @Title: error
	 * @param tag
	 * @param text
	 * @return void
	 */
	public static void error(String tag, String text) {
		if (isPrintErrorLogPreset) {
			Log.e(tag, " " + text);
		}
		if (isPrintErrorLogSDPreset) {
			storeLog("e", tag, text);
		}
	}

	public static void error(String tag, String format, Object... args) {
		String text = format;
		if (args.length > 0) {
			text = String.format(format, args);
		}
		error(tag, text);
	}

	public static void error(String tag, String text, Throwable throwable) {
		if (isPrintErrorLogPreset) {
			Log.e(tag, " " + text, throwable);
		}
		if (isPrintErrorLogSDPreset) {
			storeLog("e", tag, text);
		}
	}

	/**
	 * Opens the file in append mode on each call and writes one line labelled by type (e, d, i, w,
	 * v or f). Any other type writes nothing, although the file has already been created. Errors
	 * are printed and not thrown, and the method returns quietly when openFile gives null.
	 */
	public static void storeLog(String type, String strModule, String strErrMsg) {
		FileOutputStream fos = null;
		PrintWriter out = null;

		try {

			File file = openFile(LogName);
			if (file == null) {
				return;
			}
			fos = new FileOutputStream(file, true);
			if (fos != null) {
				out = new PrintWriter(fos);
				if (out != null) {
					// Passing 0 makes timeFormat use the current time.
					String dateNowStr = timeFormat(0);
					if (type.equals("e")) {
						out.println(dateNowStr + " " + "Error:>>" + strModule
								+ "<<  " + strErrMsg + '\r');
					} else if (type.equals("d")) {
						out.println(dateNowStr + " " + "Debug:>>" + strModule
								+ "<<  " + strErrMsg + '\r');
					} else if (type.equals("i")) {
						out.println(dateNowStr + " " + "Info:>>" + strModule
								+ "<<   " + strErrMsg + '\r');
					} else if (type.equals("w")) {
						out.println(dateNowStr + " " + "Warning:>>"
								+ strModule + "<<   " + strErrMsg + '\r');
					} else if (type.equals("v")) {
						out.println(dateNowStr + " " + "Verbose:>>"
								+ strModule + "<<   " + strErrMsg + '\r');
					} else if (type.equals("f")) {
						out.println(dateNowStr + " " + "File:>>" + strModule
								+ "<<   " + strErrMsg + '\r');
					}
				}

				out.flush();
			}
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			try {
				if (fos != null)
					fos.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// fromatting time
	public static String timeFormat(long time) {
		Date dateNow = null;
		// Any value of 0 or less means now; a positive value is read as milliseconds since the
		// epoch.
		if (time > 0) {
			dateNow = new Date(time);
		} else {
			dateNow = new Date();
		}
		String dateNowStr = dateFormat.format(dateNow);
		return dateNowStr;
	}

	private static File openFile(String name) {
		String logFileDir = null;
		// Returns null if external storage is not mounted or the log folder can't be created;
		// otherwise the folder exists when the method returns.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			logFileDir = Environment.getExternalStorageDirectory() + log_path;

		} else {
			return null;
		}
		if (logFileDir == null) {
			return null;
		}
		File fileDir = new File(logFileDir);
		if (fileDir != null && !fileDir.exists()) {
			Log.i(TAG, "fileDir is no exists!");
			if (fileDir == null || !fileDir.mkdirs()) {
				return null;
			}
		}

		// Only a path is returned here; the file itself is created when FileOutputStream opens it.
		return new File(logFileDir, name);
	}
}
