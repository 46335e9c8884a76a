/*
 * Singleton facade over the SMS implementation for the current phone. The choice is made once, in
 * the constructor on the first getInstance, by asking HtcT329dDualSms whether the device matches,
 * and otherwise SingleSms is used. Every interface method then forwards unchanged to that chosen
 * object.
 */
package com.drarivik.ksmglogin.logic.smscomponent.daul;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ksmglogin.logic.smscomponent.SmsMmsMessage;

import java.util.ArrayList;

/**
 * 按机型选择短信实现：HTC T329d/T328d双卡，其他手机单卡
 */
public class DualSmsManager implements DualSmsInterface {
	private static DualSmsManager mInstance = null;
	private DualSmsInterface mSms;

	private DualSmsManager(Context context) {
		if (HtcT329dDualSms.isDeviceMatch(context)) {
			mSms = new HtcT329dDualSms();
		} else {
			// SingleSms keeps the context, while the other implementation is built without it.
			mSms = new SingleSms(context);
		}
	}

	public static synchronized DualSmsManager getInstance(Context context) {
		if (mInstance == null) {
			// Only the first caller's context is used for device detection, and contexts passed
			// later are ignored.
			mInstance = new DualSmsManager(context);
		}
		return mInstance;
	}

	@Override
	public boolean isRealDual() {
		return mSms.isRealDual();
	}

	@Override
	public int getSimIdFromIntent(Intent intent) {
		return mSms.getSimIdFromIntent(intent);
	}

	@Override
	public boolean sendMultipartTextMessage(String destAddr, String scAddr, ArrayList<String> texts,
			ArrayList<PendingIntent> sentList, ArrayList<PendingIntent> deliveryList, int simId) {
		return mSms.sendMultipartTextMessage(destAddr, scAddr, texts, sentList, deliveryList, simId);
	}

	@Override
	public SmsMmsMessage getMsgDetail(Context context, long msgId) {
		return mSms.getMsgDetail(context, msgId);
	}

	@Override
	public String getSimIdColumnName() {
		return mSms.getSimIdColumnName();
	}

	@Override
	public int getSimIdDbValue(int simId) {
		return mSms.getSimIdDbValue(simId);
	}

	@Override
	public int getSimIdValue(int dbSimId) {
		return mSms.getSimIdValue(dbSimId);
	}
}
