package com.drarivik.common.kinfoc;

/**
 * 数据
 */
interface IHttpData {
	
	/**
	 * 数据结果
	 * @return
	 */
	byte[] getData();
	
	/**
	 * 数据结果
	 * @param data
	 */
	void setData(byte[] data);
	
	/**
	 * 数据的表名
	 * @return
	 */
	String getTableName();
	
	/**
	 * 数据的表名
	 * @param strTableName
	 */
	void setTableName(String strTableName);
	
	/**
	 * 数据是否强制发送
	 * @return
	 */
	boolean isForce();
	
	/**
	 * 是否强制发送
	 * @param bForce
	 */
	void setForce(boolean bForce);
	
	/**
	 * 缓存时间
	 * @return
	 */
	long getCacheTime();
	
	/**
	 * 缓存时间
	 * @param nCacheTime
	 */
	void setCacheTime(long nCacheTime);
}
