/*
 * Settings that HttpManager reads through getters when it builds each Request. A subclass
 * overrides them to choose the URL, body, method, headers, timeouts and caching.
 */
package com.drarivik.ksmglogin.framework.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求配置适配器，允许用户配置不同的网络请求
 */
public interface RequestAdapter {
	public String getUrl();

	public String getBody();

	public int getRequestMethod();

	public int getContentType();

	public List<NameValuePair> getRequestProperties();

	// 请求完成后返回的数据为流数据，是为了区分json数据
	public boolean isNeedByte();

	// 连接超时返回值
	public int getConnectTimeoutTime();

	// 读取数据超时返回值。
	public int getReadDataTimeoutTime();
	// 是否使用缓存
	public boolean getIsUseCache();
	//是否上报数据
	public boolean getIsReportData();
}
