/*
 * Keeps the app's supplier and game settings, read from the application's manifest meta-data into
 * one CpInfo behind a lazily created singleton. init must store a Context before initMetaData
 * runs, since initMetaData reads the package through it. The getters then return fields of that
 * same CpInfo.
 */
package com.drarivik.ksmglogin.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drarivik.ksmglogin.manager.entity.CpInfo;

public class CpInfoManager {
	private static CpInfoManager mManager = null;
	public static synchronized CpInfoManager getInstance() {
		if (null == mManager) {
			mManager = new CpInfoManager();
		}
		return mManager;
	}

	private Context mContext;
	private CpInfo mCpInfo;
	
	public CpInfoManager() {
		mCpInfo = new CpInfo();
	}

	public void init(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Any exception gives false, such as a Context not yet set or a missing meta-data bundle.
	 * Otherwise the result is whatever CpInfo.isAccpet reports for the values just stored.
	 */
	public boolean initMetaData() {
		boolean b = false;
		try {
			if (mCpInfo == null) {
				mCpInfo = new CpInfo();
			}
			ApplicationInfo ai = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Integer keys go through Bundle.getInt, so a missing key becomes 0 and is stored as
			// the string "0".
			mCpInfo.setSupplierId(String.valueOf(ai.metaData.getInt("KS_SUPPLY_ID")));
			mCpInfo.setSupplierKey(ai.metaData.getString("KS_SUPPLY_KEY"));
			mCpInfo.setGid(String.valueOf(ai.metaData.getInt("KS_GAME_ID")));
			mCpInfo.setGameType(String.valueOf(ai.metaData.getInt("KS_GAME_TYPE")));
			return mCpInfo.isAccpet();
		} catch (Exception e) {
		}
		return b;
	}
	
	public CpInfo getCpInfo(){
		return mCpInfo;
	}
	
	public String getSupplierId(){
		return getCpInfo().getSupplierId();
	}
	
	public String getSupplierKey(){
		return getCpInfo().getSupplierKey();
	}
	
	public String getGid(){
		return getCpInfo().getGid();
	}
	
	public String getGameType(){
		return getCpInfo().getGameType();
	}
	

}
