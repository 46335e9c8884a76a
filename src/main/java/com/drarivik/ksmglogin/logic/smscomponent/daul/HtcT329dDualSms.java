/*
 * Sends multipart SMS on two dual-mode phone models through a vendor extension of SmsManager found
 * by reflection. It also converts between the SIM ids callers use (1 = GSM, 2 = CDMA) and the 0/1
 * flag kept in the message database column. isDeviceMatch decides whether this class applies. The
 * first sendMultipartTextMessage call runs initSendMethod, which caches the SmsManager instance
 * and the extension method in two fields reused by later sends. getMsgDetail hands this instance
 * to SmsUtils along with the context and id.
 */
package com.drarivik.ksmglogin.logic.smscomponent.daul;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.SmsMmsMessage;
import com.drarivik.ksmglogin.logic.smscomponent.SmsUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class HtcT329dDualSms implements DualSmsInterface {

	/**
	 * Caller-side SIM ids; getSimIdValue and getSimIdDbValue translate them to and from the
	 * database values 0 and 1.
	 */
	private final int SIM_GSM_ID = 1;
	private final int SIM_CDMA_ID = 2;

	private final int DB_GSM_VALUE = 0;
	private final int DB_CDMA_VALUE = 1;

	/**
	 * Column name handed out by getSimIdColumnName.
	 */
	private final String smsid_db_key = "is_cdma_format";
	/**
	 * Intent extra read by getSimIdFromIntent.
	 */
	private final String smsid_intent_Key = "phone_type";

	/**
	 * Both fields stay null until initSendMethod succeeds; a send retries the lookup while either
	 * is still null.
	 */
	private Object mSendClassObject = null;
	private Method mSendMutualMessageMethod = null;

	/**
	 * Any reflection failure lands in the catch blocks and yields false. The two reflective calls
	 * only feed the log line, so a true result needs the vendor class, the vendor service and both
	 * methods to exist, and Build.MODEL to equal one of the two listed model names, ignoring case.
	 */
	public static boolean isDeviceMatch(Context context) {
		if (context == null) {
			return false;
		}
		try {
			// The vendor class must be reachable from the system class loader; if it is not,
			// ClassNotFoundException leads to false.
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			java.lang.Class htcTelephonyClass = classLoader
					.loadClass("com.htc.service.HtcTelephonyManager");
			if (htcTelephonyClass == null) {
				return false;
			}
			Object htcTelephonyManager = context
					.getSystemService("htctelephony");
			if (htcTelephonyManager == null) {
				return false;
			}
			Method dualPhoneEnableMethod = htcTelephonyClass
					.getMethod("dualPhoneEnable", new Class[0]);
			Boolean dualPhoneEnabled = (Boolean) dualPhoneEnableMethod.invoke(
					htcTelephonyManager, new Object[0]);
			Method dualGsmPhoneEnableMethod = htcTelephonyClass.getMethod("dualGSMPhoneEnable",
					new Class[0]);
			Boolean dualGsmPhoneEnabled = (Boolean) dualGsmPhoneEnableMethod.invoke(
					htcTelephonyManager, new Object[0]);

			KSLog.info("tag_sms", "HtcDualSms isDeviceMatch() dualPhoneEnable = "
					+ dualPhoneEnabled.booleanValue() + " dualGSMPhoneEnable = " + dualGsmPhoneEnabled.booleanValue());
			if (Build.MODEL.equalsIgnoreCase("HTC T329d")
					|| Build.MODEL.equalsIgnoreCase("HTC T328d")) {
				return true;
			} else {
				return false;
			}
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (ClassNotFoundException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {
		}
		return false;
	}

	@Override
	public boolean isRealDual() {
		return true;
	}

	@Override
	public int getSimIdFromIntent(Intent intent) {
		// -1 is returned for a null intent or when the extra is absent.
		int simId = -1;
		if (null == intent) {
			return simId;
		}
		simId = intent.getIntExtra(smsid_intent_Key, -1);
		return simId;
	}

	@Override
	public boolean sendMultipartTextMessage(String destAddr,
			String scAddr,
			ArrayList<String> texts,
			ArrayList<PendingIntent> sentList,
			ArrayList<PendingIntent> deliveryList,
			int simId) {
		boolean sendDo = false;
		// Any other id falls back to CDMA; for example -1 from getSimIdFromIntent is sent as 2.
		if (simId != SIM_GSM_ID && simId != SIM_CDMA_ID) {
			simId = SIM_CDMA_ID;
		}
		try {
			if (mSendMutualMessageMethod == null || mSendClassObject == null) {
				initSendMethod();
			}
			if (mSendMutualMessageMethod != null && mSendClassObject != null) {
				// Arguments follow the parameter types looked up in initSendMethod: an empty
				// Bundle, then simId boxed for the int parameter.
				mSendMutualMessageMethod.invoke(mSendClassObject, destAddr,
						scAddr, texts, sentList, deliveryList,
						new Bundle(), simId);
				// Reached only when invoke returns normally; an exception thrown inside the target
				// method arrives as InvocationTargetException and leaves the result false.
				sendDo = true;
			}
			KSLog.info("tag_sms", "HtcDualSms: send() simId = " + simId
					+ " sendDo = " + sendDo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sendDo;
	}

	@Override
	public SmsMmsMessage getMsgDetail(Context context, long msgId) {
		return SmsUtils.getMsgDetail(context, msgId, this);
	}

	@Override
	public String getSimIdColumnName() {
		return smsid_db_key;
	}

	@Override
	public int getSimIdDbValue(int simId) {
		// Any id other than 1 or 2 is stored as the GSM value 0.
		int value = DB_GSM_VALUE;
		if (simId == SIM_CDMA_ID) {// cdma
			value = DB_CDMA_VALUE;
		} else if (simId == SIM_GSM_ID) {// gsm
			value = DB_GSM_VALUE;
		}
		return value;
	}

	@Override
	public int getSimIdValue(int dbSimId) {
		// Any database value other than 0 or 1 maps back to CDMA, id 2.
		int value = SIM_CDMA_ID;
		if (dbSimId == DB_GSM_VALUE) {// gsm
			value = SIM_GSM_ID;
		} else if (dbSimId == DB_CDMA_VALUE) {// cdma
			value = SIM_CDMA_ID;
		}
		return value;
	}

	// Looks up the HTC-specific SmsManager.sendMultipartTextMessageExt via reflection
	private void initSendMethod() {
		try {
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			java.lang.Class smManagerClass = classLoader
					.loadClass("android.telephony.SmsManager");
			Method smManagerMethod = smManagerClass.getMethod(
					"getDefault", new Class[0]);
			// getDefault is static, so it is invoked with a null receiver. If the later getMethod
			// fails, this field is set while the method stays null, and the next send repeats the
			// whole lookup.
			mSendClassObject = smManagerMethod.invoke(null, new Object[0]);
			mSendMutualMessageMethod = smManagerClass.getMethod(
					"sendMultipartTextMessageExt", new Class[] {
							String.class, String.class,
							java.util.ArrayList.class,
							java.util.ArrayList.class,
							java.util.ArrayList.class, Bundle.class,
							Integer.TYPE });
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
}
