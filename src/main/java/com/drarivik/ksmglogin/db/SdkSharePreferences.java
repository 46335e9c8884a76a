/*
 * Keeps the SDK's login session (uid, guid, passport, mutk, bind status and a logged-in flag) and
 * a few UI flags as key/value pairs, read and written only through static methods. Every setter
 * builds its own editor and commits before returning, so each value is on disk once the call ends.
 * The two saveLoginData overloads group the session fields into one commit. Reads fall back to
 * fixed defaults when a key has never been written.
 */
package com.drarivik.ksmglogin.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

import org.json.JSONObject;

/**
 * Static wrapper over the private "ks_prefer" file. Most accessors use
 * ks_SharedPreferences_instance directly, so init() or getsdkSharedPreferences() must run first.
 * Only isFirstlogin goes through the lazy getter.
 */
public class SdkSharePreferences {

	/**
	 * Shared by every method. Until it is set, each accessor that reads it directly throws
	 * NullPointerException.
	 */
	private static SharedPreferences ks_SharedPreferences_instance = null;
	private static final String ks_preference = "ks_prefer";
	private static final String ks_firstlogin = "ks_firstlogin";
	/**
	 * Public key names, so callers can pass them to the generic put and get helpers below.
	 */
	public static final String gid = "login_gid";// login_gid
	public static final String uid = "login_uid";// login_uid
	public static final String guid = "login_guid";// login_guid
	public static final String ks_auto = "ks_account_auto_switch";
	public static final String bind_status = "login_bind_status";// login_bind_status
	public static final String login_state = "login_state";// login_state
	public static final String login_mutk = "login_utk";// login_utk
	public static final String passprot = "login_passport";// login_passport
	public static final String isalready = "isalready";
	private static final String ks_firstclick = "ks_firstclick";
	private static final String ks_switchaccount = "ks_isswitch";
	private static final String ks_bind_phone_tips_show_time = "ks_bind_phone_tips_show_time";
	/*是否激活摇一摇截屏设置*/
	private static final String ks_is_active_shake_screen_shot = "ks_is_active_shake_screen_shot";
	

	/**
	 * Replaces any instance set earlier, including one the lazy getter created.
	 */
	public static void init(Context mContext) {
		ks_SharedPreferences_instance = mContext.getSharedPreferences(
				ks_preference, Context.MODE_PRIVATE);
	}

	/**
	 * Lazily falls back to the SDK init context. Returns null while that context is absent.
	 */
	public static SharedPreferences getsdkSharedPreferences() {
		if (ks_SharedPreferences_instance == null) {
			if (KSGameSdkManager.getInstance().getInitContext() == null) {
				// Nothing is cached on this path, so a later call tries the init context again.
				return null;
			} else {
				ks_SharedPreferences_instance = KSGameSdkManager.getInstance()
						.getInitContext()
						.getSharedPreferences(ks_preference,
								Context.MODE_PRIVATE);
			}
		}
		return ks_SharedPreferences_instance;
	}
	
	public static void saveLoginData(JSONObject obj){
		SharedPreferences.Editor editor =ks_SharedPreferences_instance.edit();
		editor.putBoolean(login_state, true);
		// optString gives "" and optBoolean gives false for missing keys, so absent fields
		// overwrite stored values with those.
		editor.putString(uid, obj.optString("uid"));
		editor.putString(passprot,
				obj.optString("passport"));
		editor.putString(login_mutk,
				obj.optString("mutk"));
		editor.putString(guid, obj.optString("guid"));
		editor.putBoolean(bind_status, obj.optBoolean("bind_status"));
		// commit() writes to disk synchronously on the calling thread.
		editor.commit();
	}
	/**
	 * Writes the same keys as the JSON overload, taking each value from the matching Account
	 * getter.
	 */
	public static void saveLoginData(Account maccount){
		SharedPreferences.Editor editor = ks_SharedPreferences_instance.edit();
		editor.putBoolean(login_state, true);
		editor.putString(uid, maccount.getUid());
		editor.putString(passprot, maccount.getPassport());
		editor.putString(login_mutk, maccount.getMutk());
		editor.putString(guid, maccount.getGuid());
		editor.putBoolean(bind_status, maccount.isBind_status());
		editor.commit();
	}

	/**
	 * These helpers ignore the boolean that commit() returns, so a failed write is not reported.
	 */
	public static void putLong(String keyString, long object) {
		ks_SharedPreferences_instance.edit().putLong(keyString, object).commit();
	}
	/**
	 * The Boolean and Integer parameters are unboxed, so passing null throws NullPointerException.
	 */
	public static void putBoolean(String keyString, Boolean object) {
		ks_SharedPreferences_instance.edit().putBoolean(keyString, object)
				.commit();
	}

	public static void putInt(String keyString, Integer object) {
		ks_SharedPreferences_instance.edit().putInt(keyString, object).commit();
	}

	public static void putString(String keyString, String object) {
		ks_SharedPreferences_instance.edit().putString(keyString, object)
				.commit();
	}

	public static String getString(String keyString) {
		// Missing keys read as "", 0 and 0L.
		return ks_SharedPreferences_instance.getString(keyString, "");
	}

	public static int getInt(String keyString) {
		return ks_SharedPreferences_instance.getInt(keyString, 0);
	}

	public static long getLong(String keyString) {
		return ks_SharedPreferences_instance.getLong(keyString, 0);
	}
	public static Boolean getBoolean(String keyString) {
		// Unlike getLoginstate, this generic getter defaults to true for unset keys.
		return ks_SharedPreferences_instance.getBoolean(keyString, true);
	}

	/**
	 * Writes under the uid key that saveLoginData fills and getUid reads.
	 */
	public static void setUid(String mUid) {
		// A null uid is ignored and the stored value stays, so this cannot clear it.
		if (mUid != null) {
			putString(uid, mUid);
		}
	}

	public static String getUid() {
		return getString(uid);
	}

	public static void setksAutoSwich(boolean isauto) {
		ks_SharedPreferences_instance.edit().putBoolean(ks_auto, isauto)
				.commit();
	}

	public static boolean isksAutoSwitch() {
		// Defaults to true until set, like isksFirstClick and isActiveShakeScreenShot.
		// isFirstlogin and isswitchAccount default to false.
		return ks_SharedPreferences_instance.getBoolean(ks_auto, true);
	}

	/**
	 * Changes only the login_state flag, while uid, guid, passport and mutk keep their stored
	 * values. saveLoginData is the only other writer that sets it, always to true.
	 */
	public static void setLoginstate(boolean state) {
		ks_SharedPreferences_instance.edit().putBoolean(login_state, state)
				.commit();
	}

	public static boolean getLoginstate() {
		return ks_SharedPreferences_instance.getBoolean(login_state, false);
	}

	public static void setksFirstClick(boolean isfirst) {
		ks_SharedPreferences_instance.edit()
				.putBoolean(ks_firstclick, isfirst).commit();
	}

	public static boolean isksFirstClick() {
		return ks_SharedPreferences_instance.getBoolean(ks_firstclick, true);
	}

	public static void setGuid(String mGuid) {
		// Like setUid, a null guid leaves the stored value unchanged.
		if (mGuid != null) {
			putString(guid, mGuid);
		}
	}

	public static String getGuid() {
		return getString(guid);
	}

	public static String getPassport() {
		return getString(passprot);
	}

	public static String getMutk() {
		return getString(login_mutk);
	}

	/**
	 * Reads false until setFirstlogin stores a value. That setter goes through putBoolean, which
	 * needs the direct instance, not the lazy one used here.
	 */
	public static boolean isFirstlogin() {
		return getsdkSharedPreferences().getBoolean(ks_firstlogin, false);
	}

	public static void setFirstlogin(boolean firstlogin) {
		SdkSharePreferences.putBoolean(ks_firstlogin, firstlogin);
	}

	public static void setBindPhoneTipsShowTime(long time) {
		SdkSharePreferences.putLong(ks_bind_phone_tips_show_time, time);
	}

	/**
	 * Returns 0 until setBindPhoneTipsShowTime has stored a value.
	 */
	public static long getBindPhoneTipsShowTime() {
		return SdkSharePreferences.getLong(ks_bind_phone_tips_show_time);
	}
	
	public static boolean isswitchAccount(){
		// Stored under "ks_isswitch", which differs from the constant's name.
		return ks_SharedPreferences_instance.getBoolean(ks_switchaccount, false);
	}
	public static void setSwitchAccount(boolean isswitch){
		SdkSharePreferences.putBoolean(ks_switchaccount, isswitch);
	}
	/*是否激活摇一摇截屏功能，默认是激活*/
	public static boolean isActiveShakeScreenShot(){
		return ks_SharedPreferences_instance.getBoolean(ks_is_active_shake_screen_shot, true);
	}
	public static void setActiveShakeScreenShot(boolean isActive){
		SdkSharePreferences.putBoolean(ks_is_active_shake_screen_shot, isActive);
	}
}
