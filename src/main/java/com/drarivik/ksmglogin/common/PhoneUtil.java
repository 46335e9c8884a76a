/*
 * Returns the device's API level from Build.VERSION.SDK_INT, or 0 if reading it throws.
 */
package com.drarivik.ksmglogin.common;

import android.os.Build;

public class PhoneUtil {

    public static int getPhoneSDKByInt() {
        int nSdkVersion = 0;
        try {
            nSdkVersion = Build.VERSION.SDK_INT;
        }
        catch (Exception e) {
        }
        return nSdkVersion;

    }

}
