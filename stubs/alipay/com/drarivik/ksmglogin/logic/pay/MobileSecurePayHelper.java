// Stand-in for the Alipay secure-pay client's helper: it reports the client as present.
package com.drarivik.ksmglogin.logic.pay;

import android.app.Activity;

/**
 * Stand-in for the Alipay secure-pay client's helper (a billing service that is not rebuilt
 * here). It reports the client as present, so that MobileSecurePayer answers every order.
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Activity activity) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
