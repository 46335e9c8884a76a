/*
 * Integer codes for login-flow pages and for buttons. Both sets reuse the values 1 to 4, so a code
 * only has meaning together with its set.
 */
package com.drarivik.common.kinfoc;

public class KInfocConstant {

	public static final int Page_Login = 1;
	public static final int Page_Register = 2;
	public static final int Page_Quick_Login = 3;
	public static final int Page_Change_Account = 4;

	public static final int Button_Login = 1;
	public static final int Button_Register = 2;
	public static final int Button_Quick_Register = 3;
	public static final int Button_Change_Account = 4;
	public static final int Button_Enter_Game = 5;
}
