/*
 * Loads the native kinfoc library once, when the class initializes, and records the result in the
 * static mInited flag. KInfocClient checks that flag before each report. The native encoders below
 * are called by that subclass.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.ksmglogin.common.log.KSLog;

public class KInfocClientNative {

	static final String LIB_NAME = "kinfoc";
	static boolean mInited = false;
	
	static {
		initLibrary();
	}

	private static void initLibrary() {
		try {
			System.loadLibrary(LIB_NAME);
			mInited = true;
			KSLog.debug("kinfoc", "initLibrary success!");			
		} catch (Throwable t) {
			mInited = false;
			KSLog.debug("kinfoc", "initLibrary fail!");
		}

	}

	native byte[] getData(String tableFullName, String data, String dataPublic, int isRoot, String filepath);
	/**
	 * Encodes one row without the common data. getAllData then wraps several such rows with their
	 * count.
	 */
	native byte[] getOneData(String tableFullName, String data, String filepath);
	
	native byte[] getAllData(byte[] data,int length,String dataPublic,int isRoot ,String filepath);

	native int getHeadAndPublicDataSize(String tableFullName, int isRoot, String filepath); 	
}
