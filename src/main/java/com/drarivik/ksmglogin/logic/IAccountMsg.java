package com.drarivik.ksmglogin.logic;

import java.util.HashMap;

/**
 * 用于定义获取URL等有关于提交咨询参数的类
 * 
 * 
 */
public interface IAccountMsg {
	/**
	 * 获取ViewID
	 * 
	 * @return ViewID
	 */
	public int getViewId();

	/**
	 * 获取ActionId
	 * 
	 * @return ActionId
	 */
	public int getActionId();

	/**
	 * 获取需要发送到服务器的数据
	 * 
	 * @return
	 */
	public HashMap<String, Object> getSendData();

	/**
	 * 获取连接的URL
	 * 
	 * @return URL
	 */
	public String getUrl();

	/**
	 * 解析服务器返回的数据
	 * 
	 * @param data
	 * @return
	 */
	public Object handleData(String data);

	/**
	 * POST发送请求时，需要设关POST协议的报文体
	 * 
	 * @return
	 */
	public String getBody();

	/**
	 * 是否使用缓存
	 * 
	 * @return
	 */
	public boolean getIsUseCache();

	/**
	 * 数据是否需要上报
	 * 
	 * @return
	 */
	public boolean getIsReportData();

	/**
	 * 获取请求数据的方式
	 * 
	 * @return
	 */
	public int getRequestMethod();

	/**
	 * 获取POST请求默认contentType
	 * 
	 * @return
	 */
	public int getContentType();
}
