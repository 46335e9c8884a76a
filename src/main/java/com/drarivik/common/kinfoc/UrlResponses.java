/*
 * Collects UrlResponse records together with a retry count, a speed value, a used time and a
 * response time in one shared instance. getIntance creates that instance on its first call and
 * returns the same one afterwards. clear empties the list and zeroes all four counters, so it
 * starts a new round of measurement.
 */
package com.drarivik.common.kinfoc;

import java.util.ArrayList;

public class UrlResponses {
	
	private ArrayList<UrlResponse> mUrlResponses;
	/**
	 * Public and static, so it can also be read or replaced directly without going through
	 * getIntance.
	 */
	public static UrlResponses mInstance;
	private int mRetryTimes = 0;
	private int mSpeed = 0;
	private long mTime = 0;
	private long mResTime = 0;
	public UrlResponses(){
		mUrlResponses = new ArrayList<UrlResponse>();
	}
	
	public static UrlResponses getIntance(){
		if(mInstance == null){
			mInstance = new UrlResponses();
		}
		return mInstance;
	}
	
	public void addUrlResponse(UrlResponse urlResponse){
		mUrlResponses.add(urlResponse);
	}
	
	public void clear(){
		mUrlResponses.clear();
		mRetryTimes = 0;
		mSpeed = 0;
		mTime = 0;
		mResTime = 0;
	}
	
	public ArrayList<UrlResponse> getUrlResponses(){
		return mUrlResponses;
	}
	
	public void setRetryTimesUp(){
		mRetryTimes++;
	}
	
	public int getRetryTimes(){
		return mRetryTimes;
	}
	
	public int getSpeed() {
		return mSpeed;
	}
	
	public void setSpeed(int speed){
		mSpeed = speed;
	}
	
	public long getUsedTime() {
		return mTime;
	}
	
	public void setUsedTime(long time) {
		mTime = time;
	}
	
	public long getResTime() {
		return mResTime;
	}
	
	public void setResTime(long resTime) {
		mResTime = resTime;
	}
}
