/*
 * Result of one network request: a status, the text or raw byte data, the server's result code and
 * description, and the object handed to the app layer.
 */
package com.drarivik.ksmglogin.framework.net;

/**
 * 网络请求的返回结果
 */
public class Response {

	/**
	 * 请求结果状态码
	 */
	public enum ResponseCode {
		Succeed, Failed, BadRequest, UnAuthorized, Forbidden, NotFound, Conflict, InternalError,
		ParamError, Timeout, NetworkError, NeedReRequst, GZipError, ParseError, Canced
	}

	/**
	 * Starts as Failed, so a response that is never updated reads as a failure.
	 */
	private ResponseCode mResponseCode = ResponseCode.Failed;

	/** 返回的文本数据，非200时为HTTP状态码 */
	private String mData;

	/** 未作处理的返回数据，只在请求要求以byte[]返回时有值 */
	private byte[] mDataBytes;

	/** 服务器result中的code和msg */
	private int mResultCode;
	private String mResultDesc;

	/** 请求处理后返回给应用层的数据对象 */
	private Object mObj;

	public ResponseCode getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(ResponseCode responseCode) {
		mResponseCode = responseCode;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	public void setByteData(byte[] dataBytes) {
		mDataBytes = dataBytes;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}

	public String getResultDesc() {
		return mResultDesc;
	}

	public void setResultDesc(String resultDesc) {
		mResultDesc = resultDesc;
	}

	public Object getObj() {
		return mObj;
	}

	public void setObj(Object obj) {
		mObj = obj;
	}
}
