/*
 * Carries one report payload, or a merged batch, from the cache to the uploader: the bytes, the
 * target table, a force flag and the cache time. For batches it also holds the names of the cache
 * files that were merged into the payload.
 */
package com.drarivik.common.kinfoc;

import java.util.List;

/**
 * 要上报的一条(或合并后的一批)数据
 */
class KHttpData implements IHttpData {
	private byte[] mData;
	private String mTableName;
	private boolean mForce;
	private long mCacheTime;
	/** 合并上报的缓存文件 */
	private boolean mBatch = false;
	/**
	 * Set together with mBatch, and null until setFileNames is called.
	 */
	private List<String> mFileNames;

	@Override
	public byte[] getData() {
		return mData;
	}

	@Override
	public void setData(byte[] data) {
		mData = data;
	}

	@Override
	public String getTableName() {
		return mTableName;
	}

	@Override
	public void setTableName(String strTableName) {
		mTableName = strTableName;
	}

	@Override
	public boolean isForce() {
		return mForce;
	}

	@Override
	public void setForce(boolean bForce) {
		mForce = bForce;
	}

	@Override
	public long getCacheTime() {
		return mCacheTime;
	}

	@Override
	public void setCacheTime(long nCacheTime) {
		mCacheTime = nCacheTime;
	}

	public boolean isBatch() {
		return mBatch;
	}

	public void setBatch(boolean batch) {
		mBatch = batch;
	}

	public List<String> getFileNames() {
		return mFileNames;
	}

	public void setFileNames(List<String> fileNames) {
		mFileNames = fileNames;
	}
}
