/*
 * Plain holder for one network request: URL, body, method, content type, header pairs, and flags
 * for byte output, start state change and cache use. No validation is done, and every field keeps
 * its Java default until set.
 */
package com.drarivik.ksmglogin.framework.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 一次网络请求的内容，由HttpManager填写，HttpConnectorForApache发送
 */
public class Request {
	private String mUrl;
	private String mBody;
	/** 请求方式，参考RequestMethod */
	private int mRequestMethod;
	/** 请求数据类型，参考ContentType */
	private int mContentType;
	/**
	 * Each NameValuePair is one request property, and the list is held as passed, not copied.
	 */
	private List<NameValuePair> mRequestProperties;
	private boolean mNeedByte;
	private boolean mIsStartStateChange;
	private boolean mIsUseCache;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public int getRequestMethod() {
		return mRequestMethod;
	}

	public void setRequestMethod(int requestMethod) {
		mRequestMethod = requestMethod;
	}

	public int getContentType() {
		return mContentType;
	}

	public void setContentType(int contentType) {
		mContentType = contentType;
	}

	public List<NameValuePair> getRequestProperties() {
		return mRequestProperties;
	}

	public void setRequestProperties(List<NameValuePair> requestProperties) {
		mRequestProperties = requestProperties;
	}

	public boolean isNeedByte() {
		return mNeedByte;
	}

	public void setNeedByte(boolean needByte) {
		mNeedByte = needByte;
	}

	public boolean getIsStartStateChange() {
		return mIsStartStateChange;
	}

	public void setIsStartStateChange(boolean isStartStateChange) {
		mIsStartStateChange = isStartStateChange;
	}

	public boolean getIsUseCache() {
		return mIsUseCache;
	}

	public void setIsUseCache(boolean isUseCache) {
		mIsUseCache = isUseCache;
	}
}
