// Stand-in for the Alipay secure-pay client: it answers every order unpaid.
package com.drarivik.ksmglogin.logic.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Alipay secure-pay client (a billing service that is not rebuilt here). It
 * answers every order unpaid, as the client reports a failed payment: a String message
 * "resultStatus={4000};..." with the caller's what, sent to the caller's handler. Only a test's
 * own call to answerPaidForTest(true) makes it answer paid (9000).
 */
public class MobileSecurePayer {
	private static boolean sAnswerPaid = false;

	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		String status = sAnswerPaid ? "9000" : "4000";
		String result = "resultStatus={" + status + "};memo={" + (sAnswerPaid ? "paid" : "not paid")
				+ "};result={" + orderInfo + "}";
		// The answer comes at once, with no pay screen, where the real client lets the user pay
		// first.
		callback.sendMessage(Message.obtain(callback, what, result));
		return true;
	}
}
