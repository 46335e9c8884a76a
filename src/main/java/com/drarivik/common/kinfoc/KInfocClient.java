/*
 * Turns analytics rows for named tables into bytes through the native encoders inherited from
 * KInfocClientNative, then hands them to a KInfocReporter to post at once or to cache. The
 * constructor builds one query string of common fields, and every encode call attaches it.
 * submitData and submitDataBatch pick posting or caching by mReportPolicy. Both paths do nothing
 * unless the shared mInited flag and the toggle are true. getInstance hands out one shared client.
 * unInit shuts the reporter, drops that client and clears mInited, which turns reporting off for
 * every instance.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.did.DidHelper;
import com.drarivik.ksmglogin.common.log.KSLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

class KInfocClient extends KInfocClientNative {
	private static final String TAG = "KInfocClient";
	/**
	 * Checked only after a row is appended, so a chunk can pass 3072 bytes by up to one row's
	 * encoded size.
	 */
	private static final int BATCH_REPORT_MAX_SIZE = 3 * 1024;
	public static final int ROOT_FALSE = 0;
	public static final int ROOT_TRUE = 1;

	public static final int USER_APP = 0;
	public static final int SYSTEM_APP = 1;
	public static final int UPDATE_APP = 2;

	/**
	 * Only REAL_TIME_POLICY posts at once; submitData and submitDataBatch treat every other value,
	 * DELAY_POLICY included, as caching.
	 */
	public static final int REAL_TIME_POLICY = 0;
	public static final int DELAY_POLICY = 1;

	private static final int INIT_MSG = 256;

	private static final String PRODUCT_ID = "sjzs";
	private Context mContext = null;
	String mFilePath = null;
	/**
	 * Common query string from getPublicData, passed to every native encode call; null when no
	 * context was given.
	 */
	String mDataPublic = null;
	int mProductId = 0;
	private int mRootState = 0;
	private boolean mToggle = true;
	/**
	 * Stays null for a null context, so every forwarding method below turns into a no-op or
	 * returns false or 0.
	 */
	private KInfocReporter mDataRepoter = null;
	private KInfoControl mControl = null;
	private static KInfocClient mClient = null;
	private int mReportPolicy = REAL_TIME_POLICY;

	/**
	 * With a null context nothing is built, so submissions are dropped and the getters return
	 * defaults.
	 */
	KInfocClient(Context context) {

		mContext = context;

		if (mContext != null) {
			mFilePath = mContext.getFilesDir().getAbsolutePath();
			mDataPublic = getPublicData(mContext);
			mControl = new KInfoControl(mContext);
			mDataRepoter = new KInfocReporter(mContext, mControl);
			mProductId = mControl.getProductID();
		}
	}

	/**
	 * The context of the first call wins; later contexts are ignored until unInit clears the
	 * instance.
	 */
	public static synchronized KInfocClient getInstance(Context context) {

		if (mClient == null) {
			mClient = new KInfocClient(context);
		}
		return mClient;
	}

	public void unInit() {
		if (mDataRepoter != null) {
			mDataRepoter.shutdown();
		}
		if (mClient != null) {
			mClient = null;
		}

		// The flag is static and shared, so this also stops reporting on any client still held
		// elsewhere.
		mInited = false;
	}

	public static boolean isInited() {
		return KInfocClientNative.mInited;
	}

	private static void setInited(boolean val) {
		KInfocClientNative.mInited = val;
	}

	public void setInfocToggle(boolean enable) {
		mToggle = enable;
		if (mDataRepoter != null) {
			mDataRepoter.setInfocToggle(enable);
		}

	}

	/**
	 * Keys come in a fixed order, for example "uuid=<32
	 * chars>&pid=<channel>&ver=<versionCode>&tryno=1&...&svrid=<did>". tryno and the db_tid,
	 * db_tod, db_iid and db_lastver fields are always 1, and db_tryno carries the manifest channel
	 * as text. If getUUID throws, uuid stays "0", and that value also goes to getSvrid.
	 */
	private String getPublicData(Context context) {

		StringBuilder dataPublic = new StringBuilder();
		dataPublic.append("uuid=");
		String uuid = "0";
		try {
			uuid = KInfocCommon.getUUID(context);
		} catch (Exception e) {
			KSLog.printStackTrace(TAG, e); 
		}
		dataPublic.append(uuid);
		dataPublic.append("&pid=");
		dataPublic.append(KInfocCommon.getChannel(context));
		dataPublic.append("&ver=");
		dataPublic.append(KInfocCommon.getVersionCode(context));
		dataPublic.append("&tryno=");
		dataPublic.append(1);
		dataPublic.append("&db_tid1=");
		dataPublic.append(1);
		dataPublic.append("&db_tid2=");
		dataPublic.append(1);
		dataPublic.append("&db_tod1=");
		dataPublic.append(1);
		dataPublic.append("&db_tod2=");
		dataPublic.append(1);
		dataPublic.append("&db_tryno=");
		dataPublic.append(new String(KInfocCommon.getApplicationCode(context)));
		dataPublic.append("&db_iid=");
		dataPublic.append(1);
		dataPublic.append("&db_lastver=");
		dataPublic.append(1);
		dataPublic.append("&imsi=");
		dataPublic.append(KInfocHelper.getIMSI(context));
		dataPublic.append("&svrid=");
		dataPublic.append(getSvrid(context, uuid));

		KSLog.debug("KInfoc", "dataPublic:" + dataPublic.toString());
		return dataPublic.toString();
	}

	/**
	 * Asks a DidHelper built from this uuid and the fixed PRODUCT_ID for its stored value and
	 * returns it unchanged.
	 */
	public String getSvrid(Context context, String uuid) {
		DidHelper didHelper = new DidHelper(context, uuid, PRODUCT_ID);
		return didHelper.readDid();
	}

	public void setRootState(int state) {
		mRootState = state;
	}

	/**
	 * A null table or row is dropped silently. The policy is read on each call, so a change
	 * applies to the next submission.
	 */
	public void submitData(String tableName, String dataString, boolean mergeBySize) {
		if ((tableName == null) || (dataString == null)) {
			return;
		}
		if (mReportPolicy == REAL_TIME_POLICY) {
			reportData(tableName, dataString, mergeBySize);
		} else {
			saveToCache(tableName, dataString, mergeBySize);
		}
	}

	/**
	 * Returns true only on the real-time path. The caching path returns false even when every row
	 * was cached. An exception from saveToCache stops the loop and leaves the later rows unsaved.
	 */
	public boolean submitDataBatch(String tableName, ArrayList<String> dataStringLst, boolean mergeBySize) {
		if (tableName == null || dataStringLst == null || dataStringLst.size() == 0) {
			return false;
		}
		if (mReportPolicy == REAL_TIME_POLICY) {
			return reportDataBatch(tableName, dataStringLst, mergeBySize);
		} else {
			for (String tempString : dataStringLst) {
				saveToCache(tableName, tempString, mergeBySize);
			}
			return false;
		}
	}

	/**
	 * True means the row was encoded and handed to the reporter. The boolean from postData is not
	 * checked here. Exceptions and StackOverflowError from encoding or posting are logged and
	 * turned into false.
	 */
	private boolean reportData(String tableName, String dataString, boolean mergeBySize) {

		boolean bReturn = false;

		try {
			if (mDataRepoter == null) {
				return bReturn;
			}

			if (mInited && mToggle) {
				KSLog.debug("KInfoc", "tableName: " + tableName + " dataString: " + dataString);
				byte[] data = getData(tableName, dataString, mDataPublic, mProductId, mFilePath);

				if (data == null) {
					KSLog.debug("KInfoc", "getData return null");

					return bReturn;
				}

				mDataRepoter.postData(data, tableName, mergeBySize, true);
				bReturn = true;
			} 
		} 
		catch (Exception e) {
			KSLog.error("KInfocClient", e.getMessage());
			bReturn = false;
		} catch (StackOverflowError e) {
			KSLog.error("KInfocClient", e.getMessage());
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * Each row is encoded alone by getOneData and appended to a buffer. When the buffer passes
	 * BATCH_REPORT_MAX_SIZE, getAllData wraps it with the row count and common data, and it is
	 * posted. Example with 5 rows of 1000 bytes: after row 3 the buffer holds 4000 bytes, so 4
	 * rows go out and processDataCount becomes 4. Row 4 is sent in the final chunk with a count of
	 * 1. A null from getOneData makes data.length throw, which ends the batch with false after any
	 * chunks already posted.
	 */
	private boolean reportDataBatch(String tableName, ArrayList<String> dataStringLst, boolean mergeBySize) {
		boolean bReturn = false;

		try {
			if (mDataRepoter == null) {
				return bReturn;
			}
			bReturn = false;
			if (mInited && mToggle) 
			{
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				ArrayList<String> curDataStringLst = new ArrayList<String>();
				int processDataCount = 0;
				int iFor = 0;
				for (int i = 0; i < dataStringLst.size(); i++) {
					curDataStringLst.add(dataStringLst.get(i));
					KSLog.debug("KInfoc", "tableName: " + tableName + " dataString: " + dataStringLst.get(i));
					byte[] data = getOneData(tableName, dataStringLst.get(i), mFilePath);
					outStream.write(data, 0, data.length);
					if (outStream.size() > BATCH_REPORT_MAX_SIZE) {
						iFor = i;
						byte[] reportData = getAllData(outStream.toByteArray(), curDataStringLst.size(), mDataPublic, mProductId, mFilePath);
						// When a chunk fails to post, each of its rows is encoded again with the
						// common data and cached on its own, so rows are never cached as a batch.
						if (!mDataRepoter.postData(reportData, tableName, mergeBySize, false)) {
							for (String curDataString : curDataStringLst) {
								data = getData(tableName, curDataString, mDataPublic, mProductId, mFilePath);
								mDataRepoter.saveCache(data, tableName, mergeBySize);
							}
						}

						processDataCount += curDataStringLst.size();
						curDataStringLst.clear();
						// A fresh stream starts the next chunk empty, and curDataStringLst was
						// cleared to match, so the count given to getAllData stays equal to the
						// rows in the buffer.
						outStream.close();
						outStream = new ByteArrayOutputStream();
						KSLog.debug("KInfoc", "clear batch report ");
					}
					KSLog.debug("KInfoc", "data size is " + outStream.size());
				}
				// An empty buffer with iFor at the last index means the final row closed a chunk.
				// With 4 rows of 1000 bytes the flush happens at i=3, so nothing is left to send.
				if (outStream.size() == 0 && iFor == dataStringLst.size()-1)
				{
					KSLog.debug("KInfoc", "getData return null");
					return true;
				}
				// Flushed chunks always cover a prefix of the list, so the leftover rows are
				// exactly those from index processDataCount to the end.
				byte[] reportData = getAllData(outStream.toByteArray(), dataStringLst.size() - processDataCount, mDataPublic, mProductId, mFilePath);
				if (!mDataRepoter.postData(reportData, tableName, mergeBySize, false)) {
					for (int i = 0; i < dataStringLst.size() - processDataCount; i++) {
						byte[] data = getData(tableName, dataStringLst.get(processDataCount + i), mDataPublic, mProductId, mFilePath);
						mDataRepoter.saveCache(data, tableName, mergeBySize);
					}
				}
				bReturn = true;
			} 
		} catch (Exception e) {
			KSLog.error("KInfocClient", e.getMessage());
			bReturn = false;
		} catch (StackOverflowError e) {
			KSLog.error("KInfocClient", e.getMessage());
			bReturn = false;
		}

		return bReturn;
	}


	/**
	 * A StackOverflowError during encoding leaves data null, so the method returns false. Other
	 * exceptions from getData or saveCache are not caught and reach the caller.
	 */
	private boolean saveToCache(String tableName, String dataString, boolean mergeBySize) {
		if (mDataRepoter == null) {
			return false;
		}
		boolean bReturn = false;
		if (mInited && mToggle) {
			KSLog.debug("KInfoc", "tableName: " + tableName + " dataString: " + dataString);
			byte[] data = null;
			try {
				data = getData(tableName, dataString, mDataPublic, mProductId, mFilePath);
			} catch (StackOverflowError e) {

			}

			if (data == null) {
				KSLog.debug("KInfoc", "getData return null");

				return bReturn;
			}

			mDataRepoter.saveCache(data, tableName, mergeBySize);
			bReturn = true;
		} 

		return bReturn;
	}

	/**
	 * These setters and getters forward to the reporter. Without one they do nothing, or return
	 * false or 0.
	 */
	public void setCacheEnable(boolean enable) {
		if (mDataRepoter != null) {
			mDataRepoter.setCacheEnable(enable);
		}
	}

	public boolean isCacheEnable() {
		if (mDataRepoter != null) {
			return mDataRepoter.isCacheEnable();
		}
		return false;
	}

	public long getExpireDay() {
		if (mDataRepoter != null) {
			return mDataRepoter.getExpireDay();
		}
		return 0;
	}

	public void setExpireDay(long day) {
		if (mDataRepoter != null) {
			mDataRepoter.setExpireDay(day);
		}
	}

	public void cleanCache(boolean isThread) {
		if (mDataRepoter != null) {
			mDataRepoter.cleanCache(isThread);
		}
	}

	public void cleanExpireCache(boolean isThread) {
		if (mDataRepoter != null) {
			mDataRepoter.cleanExpireCache(isThread);
		}
	}

	public void cleanExpireCacheThread() {
		if (mDataRepoter != null) {
			mDataRepoter.cleanExpireCacheThread();
		}
	}

	public void uninitAutoPoster() {
		if (mDataRepoter != null) {
			mDataRepoter.uninitAutoPoster();
		}
	}

	public void initAutoPoster() {
		if (mDataRepoter != null) {
			mDataRepoter.initAutoPoster();
		}
	}

	public void setAutoPostDelayTime(int delay) {
		if (mDataRepoter != null) {
			mDataRepoter.setAutoPostDelayTime(delay);
		}
	}

	public void setTimerWaitTime(int timerWait) {
		if (mDataRepoter != null) {
			mDataRepoter.setTimerWaitTime(timerWait);
		}
	}

	public int getReportPolicy() {
		return mReportPolicy;
	}

	/**
	 * The value is not checked. Any value other than REAL_TIME_POLICY sends later submissions to
	 * the cache.
	 */
	public void setReportPolicy(final int reportPolicy) {
		mReportPolicy = reportPolicy;
	}
}
