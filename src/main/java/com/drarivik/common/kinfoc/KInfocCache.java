/*
 * Collects log text lines for one table name before they are sent. Empty or null strings are never
 * stored, and isEmpty reports a cache with lines but no table name as empty.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import java.util.ArrayList;

public class KInfocCache
{
	private final ArrayList<String> mDataList;
	
	private String mTableName;
	
	public KInfocCache()
	{
		mDataList = new ArrayList<String>();
	}

	public final String getTableName() {
		return mTableName;
	}

	public final void setTableName(String mTableName) {
		this.mTableName = mTableName;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it change the cache.
	 */
	public final ArrayList<String> getDataList()
	{
		return mDataList;
	}
	
	public void addData(String strData)
	{
		if(TextUtils.isEmpty(strData))
		{
			return;
		}
		
		mDataList.add(strData);
	}
	
	public void addDataList(ArrayList<String> dataList)
	{
		if(dataList == null || dataList.isEmpty())
		{
			return;
		}
    	// Each item goes through addData, so empty strings in the list are dropped.
    	for (String data : dataList) {
    		addData(data);
		}
	}

	public boolean isEmpty()
	{
		return mDataList.size() == 0 || TextUtils.isEmpty(mTableName);
	}
	
	public int size()
	{
		return mDataList.size();
	}
}
