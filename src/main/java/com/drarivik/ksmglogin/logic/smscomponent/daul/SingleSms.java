/*
 * Single-SIM fallback: sends through the platform default SmsManager and ignores every SIM id. It
 * reports no real dual support, gives -1 for any intent, no column name, and 0 for both id
 * conversions.
 */
package com.drarivik.ksmglogin.logic.smscomponent.daul;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.drarivik.ksmglogin.logic.smscomponent.SmsMmsMessage;
import com.drarivik.ksmglogin.logic.smscomponent.SmsUtils;

import java.util.ArrayList;

public class SingleSms implements DualSmsInterface {

	private Context mContext = null;

	public SingleSms(Context context) {
		mContext = context;
	}

	@Override
	public boolean isRealDual() {
		return false;
	}

	@Override
	public int getSimIdFromIntent(Intent intent) {
		return -1;
	}

	@Override
	public boolean sendMultipartTextMessage(String destAddr, String scAddr,
			ArrayList<String> texts,
			ArrayList<PendingIntent> sentList,
			ArrayList<PendingIntent> deliveryList, int simId) {
		// simId is not used; the platform picks the SIM.
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendMultipartTextMessage(destAddr, scAddr,
				texts, sentList,
				deliveryList);
		// Returns true as soon as the platform call returns; delivery status comes back only
		// through the pending intents.
		return true;
	}

	@Override
	public SmsMmsMessage getMsgDetail(Context context, long msgId) {

		// The context argument is ignored; the one given to the constructor is passed on.
		return SmsUtils.getMsgDetail(mContext, msgId, this);
	}

	@Override
	public String getSimIdColumnName() {
		return null;
	}

	@Override
	public int getSimIdDbValue(int simId) {
		return 0;
	}

	@Override
	public int getSimIdValue(int dbSimId) {
		return 0;
	}
}
