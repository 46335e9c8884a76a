/*
 * Holds one stored login record: passport, uid, mutk token, supplier id, package name, login time,
 * and flags for official and phone-binding state, plus two list-display flags. Objects are
 * serializable. clone copies a subset of fields into a new instance, and changeJSON writes a
 * smaller subset as a JSONObject.
 */
package com.drarivik.ksmglogin.logic.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Serializable {
	private String passport;
	/**
	 * 登录状态，是否绑定为true，未绑定为false，未绑定需展示绑定信息
	 */
	private boolean bind_status;

	private String password;
	private String mutk;
	private String uid;
	private int supplier_id;
	private String guid;

	private String packagename;
	private String appname;

	/**
	 * 是不是官方账号，官方帐号不能删除
	 */
	private boolean isofficial;

	/**
	 * 是不是需要绑定的账号
	 */
	private boolean isBindPhone;

	/**
	 * 登录时间
	 */
	private long time;

	public String getBind_phone() {
		return bind_phone;
	}

	public void setBind_phone(String bind_phone) {
		this.bind_phone = bind_phone;
	}

	/**
	 * isaddbutton is set only on the placeholder entry that AccountFileLocalManager.getAllUsrList
	 * appends after the real accounts, so such an entry has no passport and a time of 0.
	 */
	private boolean isSelectDel = false;
	private boolean isaddbutton = false;

	public boolean isIsaddbutton() {
		return isaddbutton;
	}

	public void setIsaddbutton(boolean isaddbutton) {
		this.isaddbutton = isaddbutton;
	}

	public boolean isSelectDel() {
		return isSelectDel;
	}

	public void setSelectDel(boolean isSelectDel) {
		this.isSelectDel = isSelectDel;
	}

	private String bind_phone;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackagename() {
		return packagename;
	}

	public String isPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public boolean isBindPhone() {
		return isBindPhone;
	}

	public void setBindPhone(boolean isBindPhone) {
		this.isBindPhone = isBindPhone;
	}

	public boolean isIsofficial() {
		return isofficial;
	}

	public void setIsofficial(boolean isofficial) {
		this.isofficial = isofficial;
	}

	/**
	 * This is the value both comparators in AccountFileLocalManager order by. The record picked as
	 * the latest login is the one with the largest value.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isBind_status() {
		return bind_status;
	}

	public void setBind_status(boolean bind_status) {
		this.bind_status = bind_status;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMutk() {
		return mutk;
	}

	public void setMutk(String mutk) {
		this.mutk = mutk;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Builds a new Account field by field instead of calling super.clone, so Cloneable is not
	 * needed. password, appname, bind_phone, isSelectDel and isaddbutton are not copied and keep
	 * their defaults in the copy.
	 */
	@Override
	public Account clone() {
		Account bean = new Account();
		bean.passport = this.passport;
		bean.bind_status = this.bind_status;
		bean.guid = this.guid;
		bean.isBindPhone = this.isBindPhone;
		bean.isofficial = this.isofficial;
		bean.mutk = this.mutk;
		bean.packagename = this.packagename;
		bean.time = this.time;
		bean.supplier_id = this.supplier_id;
		bean.uid = this.uid;
		return bean;
	}

	/**
	 * Writes six fields, and the package name goes under the key game_name rather than
	 * packagename. On JSONException the stack trace is printed and null is returned, so callers
	 * have to handle a null result.
	 */
	public JSONObject changeJSON() {
		JSONObject object = new JSONObject();
		try {
			object.put("game_name", getPackagename());// pkname
			object.put("time", getTime());
			object.put("uid", getUid());
			object.put("mutk", getMutk());
			object.put("isofficial", isIsofficial());
			object.put("passport", getPassport());
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
