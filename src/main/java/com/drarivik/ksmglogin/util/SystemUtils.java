/*
 * Static helpers for requests and device data: formatData joins parameters, and getSign sorts
 * them, appends the supplier key from CpInfoManager and hashes the result with getMD5. The
 * remaining methods read the device id, the app label and the installed apps, match apps by label,
 * or hand a cookie to the WebView cookie store.
 */
package com.drarivik.ksmglogin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.drarivik.common.kinfoc.KInfocCommon;
import com.drarivik.ksmglogin.manager.CpInfoManager;

/**
 * 系统相关的工具方法：请求参数、签名、MD5、设备号、应用信息
 *
 */
public class SystemUtils {

	/**
	 * 把参数拼成 k1=v1&k2=v2 的形式，值按原样拼接（调用者已经编码）
	 */
	public static String formatData(Map<String, Object> data) {
		StringBuilder sb = new StringBuilder();
		if (data == null) {
			return sb.toString();
		}
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Entries are joined in the map's iteration order, so the caller's map type decides
			// the order; for example, a sorted map of a=1 and b=2 gives a=1&b=2.
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 签名：按key排序后的 k1=v1&k2=v2 加上KS_SUPPLY_KEY，取MD5
	 */
	public static String getSign(HashMap<String, Object> data) {
		// The TreeMap copy sorts the keys before joining, so the signature does not depend on the
		// HashMap's order; the supplier key is appended with no separator.
		String signed = formatData(new TreeMap<String, Object>(data)) + CpInfoManager.getInstance().getSupplierKey();
		try {
			return getMD5(signed.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return getMD5(signed.getBytes());
		}
	}

	/**
	 * 返回小写十六进制的MD5
	 */
	public static String getMD5(byte[] source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf removes the sign extension of negative bytes: byte -1 (0xff)
				// gives 15 and then 15, written as ff.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * 设备号，取不到时用ANDROID_ID，不会返回null
	 */
	public static String getIMEI(Context context) {
		String imei = "";
		try {
			imei = KInfocCommon.getIMEI(context);
		} catch (Exception e) {
		}
		// An exception from KInfocCommon leaves imei empty, so this fallback also runs in that
		// case.
		if (imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 读出手机里安装的应用：包名 -> 应用名
	 */
	public static void getListAppInfo(ConcurrentHashMap<String, String> appMap, Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			appMap.put(app.packageName, app.loadLabel(pm).toString());
		}
	}

	/**
	 * 旧数据中保存的是游戏名，返回应用名与之相同的所有包名
	 */
	public static JSONArray checkapkName(String gameName, ConcurrentHashMap<String, String> appMap) {
		JSONArray pknames = new JSONArray();
		for (Map.Entry<String, String> entry : appMap.entrySet()) {
			// A ConcurrentHashMap holds no null values, so equals can be called on each value
			// directly; when nothing matches, the array comes back empty.
			if (entry.getValue().equals(gameName)) {
				pknames.put(entry.getKey());
			}
		}
		return pknames;
	}

	/**
	 * 设置WebView的cookie，cookie所属的地址取自其中的domain=
	 */
	public static void setCookie(Context context, String cookie) {
		String domain = "";
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.startsWith("domain=")) {
				domain = part.substring("domain=".length());
			}
		}
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie("https://" + domain, cookie);
	}
}
