/*
 * Helpers for the device ID request: a blocking HTTP GET that returns the body as UTF-8 text, the
 * Wi-Fi MAC address, hex-to-decimal conversion and an MD5 digest through SystemUtils. Each failure
 * becomes null or an empty string instead of an exception.
 */
package com.drarivik.common.kinfoc.did;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drarivik.ksmglogin.util.SystemUtils;

/**
 * 设备ID请求用到的网络和编码方法
 */
class DidUtil {

	/**
	 * GET url?query，返回整个回复(保留换行)，失败返回null
	 */
	public static String httpGet(String url, String query, int timeout) {
		HttpURLConnection conn = null;
		try {
			// The "?" is always added, so an empty query still leaves it at the end of the URL.
			conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			// The same timeout, in milliseconds, bounds both connecting and each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getWifiMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 十六进制字符串转成十进制数字字符串
	 */
	public static String HexToInterger(String hex) {
		try {
			// For example "ff" gives "255", while empty text, non-hex text, or values above
			// Long.MAX_VALUE such as sixteen f digits give "".
			return String.valueOf(Long.parseLong(hex, 16));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String md5(String s) {
		return SystemUtils.getMD5(s.getBytes());
	}
}
