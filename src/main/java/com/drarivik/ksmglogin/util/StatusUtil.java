package com.drarivik.ksmglogin.util;

import android.content.Context;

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
		
		// Any code not listed below, for example 0, -3, -5 or -6, maps to ks_err_unknown, both
		// from this default and from the switch's default branch.
		int resId = ResourceUtil.getStringId(context, "ks_err_unknown");
		switch (state) {
		case -1:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_param");
			break;
		case -2:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_usr_exist");
			break;
		case -4:
			resId = ResourceUtil.getStringId(context, "ks_usrname_pattern_error");
			break;
		case -7:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_sign_checkout");
			break;
		case -8:
			resId = ResourceUtil.getStringId(context, "ks_err_reset_psw");
			break;
		case -9:
			resId = ResourceUtil.getStringId(context, "ks_err_account_not_exist");
			break;
		case -10:
			resId = ResourceUtil.getStringId(context, "ks_err_psw_over_time");
			break;
		case -11:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_generate_fail");
			break;
		case -12:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_supplierid");
			break;
		case -13:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_err_generate_over_time");
			break;
		case -14:
			resId = ResourceUtil.getStringId(context, "ks_usrutk_wrong");
			break;
		// Positive codes are non-error states: 1 means login succeeded and 2 means not logged in.
		// The negative codes above are errors.
		case 1:
			resId = ResourceUtil.getStringId(context, "ks_login_success");
			break;
		case 2:
			resId = ResourceUtil.getStringId(context, "ks_err_generate_un_login");
			break;
		default:
			resId = ResourceUtil.getStringId(context, "ks_err_unknown");
			break;
		}
		return resId;
	}
}
