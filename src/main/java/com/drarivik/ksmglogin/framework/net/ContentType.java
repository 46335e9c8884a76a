/*
 * Content type codes that HttpManager compares against getContentType.
 */
package com.drarivik.ksmglogin.framework.net;

public class ContentType {
	public static final int XML = 0; // xml
	public static final int JSON = 1; // Json
	public static final int STREAM = 2;  //流，二进制
}
