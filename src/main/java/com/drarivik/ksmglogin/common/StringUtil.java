/*
 * Checks usernames and passwords against length limits and character patterns, returning a
 * boolean.
 */
package com.drarivik.ksmglogin.common;

import android.text.TextUtils;

public final class StringUtil {

    private static final String TAG = "StringUtil";

    public static boolean isLoginUsrNamePatternOk(String username) {
    	boolean bOk = false;
    	if(!TextUtils.isEmpty(username)){
    		// One ASCII letter or digit, then 3 to 31 characters from the class, so 4 to 32 in
    		// all; abc fails and abcd passes.
    		String strpattern = "^[a-zA-Z0-9][a-zA-Z0-9-_@.]{3,31}$";
    		if(username.matches(strpattern)){
    			bOk = true;
    		}
    	}
    	
    	return bOk;
    }
    
    public static boolean isPswPatternOk(String password) {
    	boolean bOk = false;
    	// Only the length is checked, so any characters pass at 6 to 32, while a 5-character
    	// password fails.
    	int nLen = password.length();
        if (nLen >= 6 && nLen <= 32) {
            bOk = true;
        }
        return bOk;
    }
    
    public static boolean isRegPasswordPattern(String password) {
        boolean bOk = false;
        if(!TextUtils.isEmpty(password)){
            String strpattern = "^[a-zA-Z0-9]{6,32}$";
            if(password.matches(strpattern)){
                bOk = true;
            }
        }

        return bOk;
    }
}
