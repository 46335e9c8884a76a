/*
 * Gathers the identity values that reports carry. It reads the version code and name from the
 * package manager and pads the IMEI and IMSI with leading zeros to fixed widths. The channel
 * number comes from the manifest metadata key "channel". getChannel keeps it in a static field and
 * stores it in Chanel.dat under the app's files directory, so the first run writes the file and
 * later runs read it back. getDeviceInfo copies Build fields into a DeviceInfo, and adds
 * bootloader, second ABI, hardware and radio only on API level 8 or newer.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drarivik.ksmglogin.common.log.KSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class KInfocCommon {
	private static final String TAG = "KInfocCommon";

	/**
	 * Target widths for left-padding: the 32-character uuid, the 16-character variant, and the
	 * 20-character IMSI.
	 */
	public static final int UUID_LENGTH = 32;
	public static final int UUID_LENGTH_CLOUD3 = 16;
	public static final int IMSI_LENGTH = 20;

	
	/**
	 * "0" or null counts as unresolved, so getChannel goes back to the file until it gets another
	 * value.
	 */
	private static String mChanelNum = "0";

	/**
	 * Gives versionCode as decimal text, or null for a null context or a package the manager
	 * cannot find.
	 */
	public static String getVersionCode(Context context) {
		if (context == null) {
			return null;
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return Integer.toString(pi.versionCode);
		} catch (PackageManager.NameNotFoundException ex) {
			
			return null;
		}
	}

	public static String getVersionName(Context context) {
		if (context == null) {
			
			return null;
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			
			return null;
		}
	}

	/**
	 * Left-pads the IMEI with zeros to 16 characters. A 15-digit IMEI gets one leading zero, and
	 * an empty IMEI gives 16 zeros. Longer values are kept whole, not cut.
	 */
	public static String getUUIDForCloud3(Context context) {
		if (context == null)
			return null;
		String phoneIMEI = getIMEI(context);
		int nNomalPrefixSize = 0;
		if (null != phoneIMEI) {
			nNomalPrefixSize = phoneIMEI.length();
		}
		StringBuilder strIMEI = new StringBuilder();
		if (KInfocCommon.UUID_LENGTH_CLOUD3 > nNomalPrefixSize) {
			for (int j = 0; j < KInfocCommon.UUID_LENGTH_CLOUD3
					- nNomalPrefixSize; ++j) {
				strIMEI.append('0');
			}
		}
		if (null != phoneIMEI) {
			strIMEI.append(phoneIMEI);
		}
		return strIMEI.toString();
	}
	
	/**
	 * There is no null-context check here, and exceptions from the telephony service reach the
	 * caller. A null device id comes back as "".
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneIMEI = tm.getDeviceId();
		if (null == phoneIMEI)
			phoneIMEI = "";
		return phoneIMEI;
	}

	/**
	 * Same padding as getUUIDForCloud3, but to 32 characters. A 15-digit IMEI gets 17 leading
	 * zeros, and an empty one gives 32 zeros.
	 */
	public static String getUUID(Context context) {
		if (context == null) {
			return null;
		}
		String phoneIMEI = getIMEI(context);

		int nNomalPrefixSize = 0;
		if (null != phoneIMEI) {
			nNomalPrefixSize = phoneIMEI.length();
		}
		StringBuilder strIMEI = new StringBuilder();
		if (KInfocCommon.UUID_LENGTH > nNomalPrefixSize) {
			for (int j = 0; j < KInfocCommon.UUID_LENGTH - nNomalPrefixSize; ++j) {
				strIMEI.append('0');
			}
		}

		if (null != phoneIMEI) {
			strIMEI.append(phoneIMEI);
		}

		return strIMEI.toString();
	}

	/**
	 * Pads the subscriber id to 20 characters. A 15-digit IMSI gets 5 leading zeros, and a null
	 * one gives 20 zeros.
	 */
	public static String getIMSI(Context context) {
		if (context == null) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneIMSI = tm.getSubscriberId();
		int nNomalPrefixSize = 0;
		if (null != phoneIMSI) {
			nNomalPrefixSize = phoneIMSI.length();
		}
		StringBuilder strIMSI = new StringBuilder();
		if (KInfocCommon.IMSI_LENGTH > nNomalPrefixSize) {
			for (int j = 0; j < KInfocCommon.IMSI_LENGTH - nNomalPrefixSize; ++j) {
				strIMSI.append('0');
			}
		}
		if (null != phoneIMSI) {
			strIMSI.append(phoneIMSI);
		}

		return strIMSI.toString();
	}

	/**
	 * Synchronized so that only one thread at a time reads or creates the channel file and fills
	 * the static cache.
	 */
	public synchronized static String getChannel(Context context) {

		
		if (mChanelNum == null || "0".equals(mChanelNum)) {
			mChanelNum = getChannelInFile(context);
		}


		return mChanelNum;
	}

	/**
	 * On the first run the manifest channel is written to the file. That value is returned even
	 * when the write fails. Later runs return the file's first line, which is null for an empty
	 * file. If reading throws first, the value stays "0".
	 */
	private static String getChannelInFile(Context context) {
		String chanelString = "0";

		if (context == null) {
			return chanelString;
		}

		String strChanelFilePath = context.getFilesDir().getAbsolutePath();
		strChanelFilePath += (File.separatorChar + "Chanel.dat");
		FileOutputStream outCfg = null;
		BufferedReader file = null;

		File fc = new File(strChanelFilePath);
		if (!fc.exists()) {
			try {
				outCfg = new FileOutputStream(fc);
			} catch (FileNotFoundException e) {
				
				KSLog.printStackTrace(TAG, e); 
			}
			byte[] nf = KInfocCommon.getApplicationCode(context);
			chanelString = new String(nf);
			try { 
				if (outCfg != null) {
					outCfg.write(nf, 0, nf.length);
					nf = null;
					outCfg.flush();
				}
			} catch (IOException e) {
				
				KSLog.printStackTrace(TAG, e); 
			} finally {
				if (outCfg != null) {
					try {
						outCfg.close();
					} catch (IOException e) {
					}
					outCfg = null;
				}
			}
		} else {
			try {
				file = new BufferedReader((new FileReader(fc)));
				chanelString = file.readLine();
				if (null != file) {
					file.close();
				}
			} catch (Exception e) {
				
				KSLog.printStackTrace(TAG, e); 
			} finally {
				if (null != file) {
					try {
						file.close();
					} catch (IOException e) {
						KSLog.printStackTrace(TAG, e); 
					}
				}
			}
		}
		return chanelString;
	}
	
	/**
	 * Unlike getApplicationCode, every failure is silent and gives "0", including missing
	 * metadata. A missing key also gives "0", since Bundle.getInt defaults to 0.
	 */
	public static String getAppInfoChanel(Context context)
	{String chanel="0";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);  
			int msg = appInfo.metaData.getInt("channel");                                          
			chanel = String.valueOf(msg);
		} catch (Exception e) {
		}
		
		return chanel;
	}

	/**
	 * Returns the channel's decimal text as bytes in the platform charset, so a channel of 1234
	 * gives the bytes of "1234". Missing metadata, or any lookup failure, gives "0".
	 */
	public static byte[] getApplicationCode(Context context) {
		String Msg = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);                                                   
			if (appInfo.metaData == null) {
				Msg = String.valueOf(0);
				return Msg.getBytes();
			}
			int msg = appInfo.metaData.getInt("channel");                                          
			Msg = String.valueOf(msg);
		} catch (Exception e) {
			KSLog.printStackTrace(TAG, e); 
			Msg = String.valueOf(0);
			return Msg.getBytes();
		}
		
		return Msg.getBytes();
	}

	/**
	 * Version and channel come from the helpers above, so they can be null for a null context.
	 * getIMEI needs a usable context, and getInfoByApi adds the fields tied to API level.
	 */
	@SuppressWarnings("deprecation")
	static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.strVersionCode = getVersionCode(context);
		deviceInfo.strVersionName = getVersionName(context);
		deviceInfo.strChannel = getChannel(context);
		int nApplicationFlags = 0;
		deviceInfo.strAppFlags = String.valueOf(nApplicationFlags);
		deviceInfo.strDebug = String.valueOf(0 != (nApplicationFlags & ApplicationInfo.FLAG_DEBUGGABLE));
		deviceInfo.strImei = getIMEI(context);
		deviceInfo.strBoard = Build.BOARD;
		deviceInfo.strBrand = Build.BRAND;
		deviceInfo.strCpuAbi = Build.CPU_ABI;
		deviceInfo.strDevice = Build.DEVICE;
		deviceInfo.strDisplay = Build.DISPLAY;
		deviceInfo.strFingerprint = Build.FINGERPRINT;
		deviceInfo.strHost = Build.HOST;
		deviceInfo.strNid = Build.ID;
		deviceInfo.strManufacturer = Build.MANUFACTURER;
		deviceInfo.strModel = Build.MODEL;
		deviceInfo.strProduct = Build.PRODUCT;
		deviceInfo.strTags = Build.TAGS;
		deviceInfo.strType = Build.TYPE;
		deviceInfo.strUser = Build.USER;
		deviceInfo.strCodeName = Build.VERSION.CODENAME;
		deviceInfo.strIncremental = Build.VERSION.INCREMENTAL;
		deviceInfo.strRelease = Build.VERSION.RELEASE;
		deviceInfo.strSdk = Build.VERSION.SDK;
		deviceInfo.sdk = Build.VERSION.SDK_INT;
		getInfoByApi(deviceInfo);
		return deviceInfo;
	}

	/**
	 * Each field is copied only on API level 8 or newer. On older systems it keeps whatever
	 * DeviceInfo sets by default.
	 */
	@SuppressWarnings("deprecation")
	static void getInfoByApi(DeviceInfo deviceInfo) {
		if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT)
			deviceInfo.strBootLoader = Build.BOOTLOADER;
		if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT)
			deviceInfo.strCpuAbi2 = Build.CPU_ABI2;
		if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT)
			deviceInfo.strHardware = Build.HARDWARE;
		if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT)
			deviceInfo.strRadio = Build.RADIO;
	}
}
