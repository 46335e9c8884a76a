/*
 * Turns a dialog cancel into a back-key press on an activity. getInstance shares one listener and
 * rebinds it to each caller; the public constructor makes separate, fixed-bound listeners.
 */
package com.drarivik.ksmglogin.logic.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class AlixOnCancelListener implements DialogInterface.OnCancelListener {

	private static AlixOnCancelListener instance;

	public static synchronized AlixOnCancelListener getInstance(Activity context) {
		if (instance == null) {
			synchronized (AlixOnCancelListener.class) {
				if (instance == null) {
					instance = new AlixOnCancelListener(context);
				}
			}
		}
		// Cancel events go to the activity that asked last, not to one already gone.
		instance.mcontext = context;
		return instance;
	}

	Activity mcontext = null;

	public AlixOnCancelListener(Activity context) {
		mcontext = context;
	}

	/**
	 * A null KeyEvent is passed, so the activity's onKeyDown must not read the event.
	 */
	public void onCancel(DialogInterface dialog) {
		mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
