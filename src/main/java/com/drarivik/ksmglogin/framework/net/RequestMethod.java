package com.drarivik.ksmglogin.framework.net;

/**
 * Values are compared against getRequestMethod(). HttpManager defaults to POST.
 */
public class RequestMethod {
	//Get 方式
	public static final int GET  = 0;
	// Post 方式
	public static final int POST  = 1;
	
}
