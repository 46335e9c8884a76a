/*
 * Supplies report settings: the upload address is a fixed prefix with the table name appended, the
 * product ID is constant, and the context is ignored.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

/**
 * 上报配置：各表的上报地址和产品ID
 */
class KInfoControl {
	private static final String SERVER_URL = "http://infoc.example/c/";
	private static final int PRODUCT_ID = 51;

	KInfoControl(Context context) {
	}

	/**
	 * 表名为shoujikong_public时为合并上报的地址
	 */
	public String getServerUrl(String tableName) {
		return SERVER_URL + tableName;
	}

	public int getProductID() {
		return PRODUCT_ID;
	}
}
