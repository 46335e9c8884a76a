/*
 * SIM-aware SMS operations with one implementation per phone type. DualSmsManager picks
 * HtcT329dDualSms or SingleSms and forwards every call to it.
 */
package com.drarivik.ksmglogin.logic.smscomponent.daul;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ksmglogin.logic.smscomponent.SmsMmsMessage;

import java.util.ArrayList;

/**
 * 单卡和双卡手机的短信差异
 */
public interface DualSmsInterface {
	boolean isRealDual();

	int getSimIdFromIntent(Intent intent);

	boolean sendMultipartTextMessage(String destAddr, String scAddr, ArrayList<String> texts,
			ArrayList<PendingIntent> sentList, ArrayList<PendingIntent> deliveryList, int simId);

	SmsMmsMessage getMsgDetail(Context context, long msgId);

	/** 短信库中SIM卡的列名，没有时为null */
	String getSimIdColumnName();

	int getSimIdDbValue(int simId);

	int getSimIdValue(int dbSimId);
}
