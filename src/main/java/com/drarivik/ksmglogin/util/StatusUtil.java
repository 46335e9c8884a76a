/*
 * Turns a login result code from Constant into the string resource ID of the message to display,
 * with each ID resolved by name through ResourceUtil. Any code that matches no case falls back to
 * the generic unknown-error string.
 */
package com.drarivik.ksmglogin.util;

import android.content.Context;

import com.drarivik.ksmglogin.constant.Constant;

/**
 * 登录过程中状态帮助类，对状态值进行处理以得合适的状态提示
 *
 */
public class StatusUtil {
	/**
	 * 转换登录过程中返回值到相应的资源ID
	 * @param context
	 * @param state : int 值
	 * @return :int 资源ID
	 */
	public static int getResId(Context context, int state){
		
		// Starting from the unknown-error ID means resId always holds a valid lookup result,
		// whichever branch the switch takes.
		int resId = ResourceUtil.getStringId(context, "ks_err_unknown");
		// The case labels are Constant fields, so they must be compile-time int constants with
		// distinct values for this switch to compile.
		switch (state) {
		case Constant.STATE_ERR_PARAM:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_param");
			break;
		case Constant.STATE_ERR_USR_EXIST:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_usr_exist");
			break;
		case Constant.STATE_ERR_USRNAME:
			resId = ResourceUtil.getStringId(context, "ks_usrname_pattern_error");
			break;
		case Constant.STATE_ERR_SIGN_CHECKOUT:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_sign_checkout");
			break;
		case Constant.STATE_ERR_PSW:
			resId = ResourceUtil.getStringId(context, "ks_err_reset_psw");
			break;
		case Constant.STATE_ERR_ACCOUNT_NOT_EXIST:
			resId = ResourceUtil.getStringId(context, "ks_err_account_not_exist");
			break;
		case Constant.STATE_ERR_PSW_OVER_TIME:
			resId = ResourceUtil.getStringId(context, "ks_err_psw_over_time");
			break;
		case Constant.STATE_ERR_GENERATE_FAIL:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_generate_fail");
			break;
		case Constant.STATE_ERR_SUPPLIERID:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_supplierid");
			break;
		case Constant.STATE_ERR_GENERATE_OVER_TIME:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_generate_over_time");
			break;
		case Constant.STATE_ERR_UTK_WRONG:
			resId = ResourceUtil.getStringId(context, "ks_usrutk_wrong");
			break;
		// Success maps to a message too, so callers can display result text for every outcome, not
		// just failures.
		case Constant.STATE_SUCCESS:
			resId = ResourceUtil.getStringId(context, "ks_login_success");
			break;
		case Constant.STATE_UN_LOGIN:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_un_login");
			break;
		// Any other code yields the unknown-error message instead of failing, so unexpected
		// results still produce readable text.
		default:
			resId = ResourceUtil.getStringId(context, "ks_err_unknown");
			break;
		}
		return resId;
	}
}
