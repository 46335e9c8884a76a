/*
 * Holds a game's supplier id, supplier key, gid and game type as strings, all set through plain
 * setters, plus one check that reports whether the three ids are filled in.
 */
package com.drarivik.ksmglogin.manager.entity;

import android.text.TextUtils;

public class CpInfo {
	
	private String supplierId = "";
	private String supplierKey = "";
	private String gid = "";
	private String gameType="0";
	

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierKey() {
		return supplierKey;
	}

	public void setSupplierKey(String supplierKey) {
		this.supplierKey = supplierKey;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	/**
	 * Returns true only when gid, supplierKey and supplierId are all non-empty. TextUtils.isEmpty
	 * treats null as empty, so a null passed to a setter also fails the check. gameType is never
	 * checked.
	 */
	public boolean isAccpet() {
		if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(supplierKey)
				|| TextUtils.isEmpty(supplierId)) {
			return false;
		}
		return true;
	}
}
