/*
 * Builds analytics records for a game SDK and hands them to KInfocClient for posting. Each report
 * method fills a HashMap of string fields, flattens it with mapToStr into one key=value&... string
 * and submits it under a table name such as mobile_m_button, mobile_m_pay or mobile_m_sdk_active.
 * The static currentPkname is set by initFile and read by the page, button and pay reports, so
 * those send an empty apkname until initFile has run. init starts the client's auto poster and
 * uninit stops it. Most reports take their Context from the SDK manager's stored init context
 * rather than from a parameter, while crash reports build a multi-line text log of device details
 * and the stack trace.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.drarivik.ksmglogin.common.CrashReport;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.appsource.AppSourceModel;
import com.drarivik.ksmglogin.logic.bean.AppSource;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KInfocHelper {
    private static final String TAG = "KInfocHelper";
    public static final String MOBILE_M_ACTIVE_TABLE_NAME = "mobile_m_active_ttaxy";

    /**
     * Shared state written only by initFile and read as the apkname field of reportTabShow,
     * reportButtonFailed, reportButtonSuccess and reportPay; it starts as the empty string.
     */
    private static String currentPkname = "";
    public static final String SHOUJIKONG_PUBLIC_TABLE_NAME = "shoujikong_public";
    public static final int POSTION_FROM_NOTIFY = 50000;//点击通知栏通知进入
    public static final int POSTION_FROM_MENU  = 50001;//点击快捷菜单进入
    public static final int POSTION_FROM_DOCTOR= 50002;//从手机医生点击

    /**
     * Key under which getIMSI caches the IMSI in the private "Kinfoc" preferences.
     */
    public static final String PRE_KEY_IMSI = "imsi";
    
    
    
    /**
     * Checks the infoc file first, then picks the name that reports send as apkname: the gid from
     * CpInfoManager when it is non-null and non-empty, otherwise the context's package name. For
     * example, an empty gid in a package com.example.game gives currentPkname "com.example.game".
     * The context must be non-null, since both the file check and the fallback use it.
     */
    public static void initFile(Context context) {
        KInfocUtil.checkInfocFile(context);
        String pkname = CpInfoManager.getInstance().getGid();
        if (pkname == null || pkname.length() == 0) {
            // 如果gid为空,取当前包名
            currentPkname = context.getPackageName();
            KSLog.debug(TAG, "initFile pkname:" + currentPkname);
        }else{
            currentPkname = pkname;
            KSLog.debug(TAG, "initFile pkname:" + currentPkname);
        }
    }

    /**
     * A null context is ignored, so no client is created and no poster is started.
     */
    public static void init(Context context) {

        if (context == null) {
            return;
        }

        KInfocClient client = KInfocClient.getInstance(context);
        // The value 5 is passed to the client's expiry setting before the auto poster starts, so
        // the poster runs with that setting in place.
        client.setExpireDay(5);
        client.initAutoPoster();
    }

    /**
     * Every report that has no Context parameter goes through here, so its client lookup, network
     * state and IMEI all depend on the SDK manager having stored an init context.
     */
    private static Context getContext(){
        return KSGameSdkManager.getInstance().getInitContext();
    }
    
    /**
     * Whole seconds since the epoch, truncated: 1700000000999 ms becomes 1700000000.
     */
    private static long getTime() {
        return System.currentTimeMillis() / 1000;
    }
    
    /**
     * Reads the IMSI from preferences and only asks KInfocCommon when the stored value is empty; a
     * null context gives "".
     */
    public static String getIMSI(Context context){
    	if (context == null){
    		return "";
    	}
    	SharedPreferences mPreferences = context.getSharedPreferences("Kinfoc", Context.MODE_PRIVATE);
    	String imsi = mPreferences.getString(PRE_KEY_IMSI, "");
    	if(imsi.equals("") || imsi == null){
    		// The fresh value is written back with a synchronous commit so later calls read it
    		// from preferences; if the lookup yields "" again, the next call retries it.
    		imsi = KInfocCommon.getIMSI(context);
    		mPreferences.edit().putString(PRE_KEY_IMSI, imsi).commit();
    	}
    	return imsi;
    }

    /*************** 以下是统计数据组合方法 ****************/

    
    /**
     * 统计崩溃信息
     * @param e
     * @param context
     */
    public static void reportCrash(Throwable e,Context context) {
        if (e == null) {
            return;
        }
        // The dump key is derived from the throwable and its stack trace by CrashReport and sent
        // alongside the text log.
        String dumpkey = CrashReport.getDumpKey(e, e.getStackTrace());
        String log = getCrashLog(e,context);
        Map<String, String> data = new HashMap<String, String>();
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        // Caps the crash field: a 5000-character log is cut to its first 3999 characters, and an
        // empty log (for example when getCrashLog failed) stays empty because Math.max keeps the
        // end index at 0.
        data.put("crash", log.substring(0, log.length() >= 4000 ? 3999 : Math.max(log.length() - 1, 0)));
        data.put("get_dump_key", dumpkey);
        // Same seconds value as getTime, computed inline.
        data.put("activetime", String.valueOf(System.currentTimeMillis() / 1000));
        
        KSLog.debug(TAG, "reportCarsh:" + mapToStr(data));
        KInfocClient client = KInfocClient.getInstance(context);
        client.submitData("mobile_m_sdk_crash", mapToStr(data), true);
    }
 
    
    /**
     * 统计tab点击信息
     * @param pageid
     */
    public static void reportTabShow(int pageid){
    	
        // Records a page view under mobile_m_page, with the passport taken from Constant rather
        // than from a caller.
        Map<String, String> data = new HashMap<String, String>();
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        data.put("passport", Constant.PASSPORT);
        data.put("pageid", String.valueOf(pageid));
        data.put("apkname",currentPkname);
        
        KInfocClient client = KInfocClient.getInstance(getContext());
        KSLog.debug("KInfoc", "reportTabShow:" + mapToStr(data));
        client.submitData("mobile_m_page", mapToStr(data), true);
    }
    
    /**
     * 统计button点击失败
     * @param pageid tab页号码
     * @param buttonid 当前所在tab button id
     * @param stateDetail 状态详细说明
     * @param requestid 请求id
     */
    public static void reportButtonFailed(int pageid,int buttonid, int stateDetail, int requestid){
    	
        // Shares table mobile_m_button and every key with reportButtonSuccess; only the state
        // field, fixed at 0 here and 1 there, tells failure from success.
        Map<String, String> data = new HashMap<String, String>();
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        data.put("pageid", String.valueOf(pageid));
        data.put("buttonid", String.valueOf(buttonid));
        data.put("apkname",currentPkname);//请传入PackageName
        data.put("activitytime", String.valueOf(getTime()));
        // The network state is looked up at report time, so it reflects the connection when the
        // event is recorded, not when it is posted.
        data.put("net", String.valueOf(NetWorkConnectUtil.getNetworkState(getContext())));
        
        data.put("requestid", String.valueOf(requestid));
        data.put("state", String.valueOf(0));//默认为0
        data.put("statedetail", String.valueOf(stateDetail));//状态详细描述
        data.put("passport", String.valueOf(Constant.PASSPORT));
        
        KInfocClient client = KInfocClient.getInstance(getContext());
        client.submitData("mobile_m_button", mapToStr(data), true);
    }
    
    /**
     * 统计AppSource访问行为
     *
     */
    public static void reportSource(int acitiveid, int firstlogin, int stateDetail,String passport){
    	
    	// The three pay fields are sent empty so every mobile_m_sdk_active record carries the same
    	// keys as those from reportPaySource.
    	Map<String,String> data = getSourceBasicData(acitiveid, firstlogin, stateDetail, passport);
    	
    	//无用字段，写空值
    	data.put("amounts","");
    	data.put("sid","");
    	data.put("payttp","");   	
    	
        KInfocClient client = KInfocClient.getInstance(getContext());
        KSLog.debug("KInfoc", "reportSource:" + mapToStr(data));
        client.submitData("mobile_m_sdk_active", mapToStr(data), true);
    	
    }
    
    /**
     * 统计 config用户文件有无 及root可读 行为
     */
    public static void reportAppsourcedata(){
    	// Turns Constant.read_state into one mobile_m_sdk_active record: each of the three error
    	// states is reported as its own result with an empty passport, 0 is reported as
    	// STATE_SUCCESS, and any other value reports nothing.
    	switch (Constant.read_state) {
    	case Constant.STATE_ERR_APPSOURCE_NOFOUND:
    		reportAppFileSource(Constant.PHONE_APPSOURCE_READ_ACTIVEID,AccountFileLocalManager.userType,Constant.STATE_ERR_APPSOURCE_NOFOUND,"");
    		break;
    	case Constant.STATE_ERR_APPSOURCE_TO_JSON:
    		reportAppFileSource(Constant.PHONE_APPSOURCE_READ_ACTIVEID,AccountFileLocalManager.userType,Constant.STATE_ERR_APPSOURCE_TO_JSON,"");
    		break;
    	case Constant.STATE_ERR_APPSOURCE_FILEREAD:
    		reportAppFileSource(Constant.PHONE_APPSOURCE_READ_ACTIVEID,AccountFileLocalManager.userType,Constant.STATE_ERR_APPSOURCE_FILEREAD,"");
    		break;
    	case 0:
    		// On success the root string is carried in the passport field, since
    		// getSourceBasicData writes that argument as "passport".
    		reportAppFileSource(Constant.PHONE_APPSOURCE_READ_ACTIVEID,AccountFileLocalManager.userType,Constant.STATE_SUCCESS,Constant.root_str);
    		break;
    	}
    }
    
    /**
     * Same record layout and table as reportSource, used internally by reportAppsourcedata.
     */
    private static void reportAppFileSource(int acitiveid, int firstlogin, int stateDetail,String passport){
    	
    	Map<String,String> data = getSourceBasicData(acitiveid, firstlogin, stateDetail, passport);
    	
    	//无用字段，写空值
    	data.put("amounts","");
    	data.put("sid","");
    	data.put("payttp","");   	
    	
        KInfocClient client = KInfocClient.getInstance(getContext());
        KSLog.debug("KInfoc", "reportSource:" + mapToStr(data));
        client.submitData("mobile_m_sdk_active", mapToStr(data), true);
    	
    }
    
    /**
     * 统计AppSource访问行为
     *
     */
    public static void reportPaySource(int acitiveid, int firstlogin, int stateDetail,String passport,String moeny,String sid,String payparam){
    	
    	// Unlike reportSource, the amount, sid and pay parameter come from the caller, so pay
    	// events share the table and key set of the other activity records.
    	Map<String,String> data = getSourceBasicData(acitiveid, firstlogin, stateDetail, passport);

    	data.put("amounts",moeny);
    	data.put("sid",sid);
    	data.put("payttp",payparam);   	
    	
        KInfocClient client = KInfocClient.getInstance(getContext());
        KSLog.debug("KInfoc", "reportPaySource:" + mapToStr(data));
        client.submitData("mobile_m_sdk_active", mapToStr(data), true);
    	
    }
    
    /**
     * 获取AppSource访问行为公共参数
     * @return
     */
    private static Map<String,String> getSourceBasicData(int acitiveid, int firstlogin, int stateDetail,String passport){
    	// Common fields for mobile_m_sdk_active records. When AppSourceModel has no AppSource, the
    	// root, openfrom, source1 and source2 fields are sent as empty strings instead of failing.
    	AppSource appSource = AppSourceModel.getInstance().getAppSource();
        Map<String, String> data = new HashMap<String, String>();
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        data.put("activeid",String.valueOf(acitiveid));
        data.put("activepaths", getPathformList(AccountFileLocalManager.getInstance().getAllPath()));
        
        data.put("activetime", String.valueOf(getTime()));
        data.put("net", String.valueOf(NetWorkConnectUtil.getNetworkState(getContext())));
        data.put("firstlogin", String.valueOf(firstlogin));
        
        // String.valueOf on a null gid produces the text "null", not an empty field.
        data.put("gid",  String.valueOf(CpInfoManager.getInstance().getGid()));
        data.put("otherpassport", AccountFileLocalManager.getInstance().getOtherPassport());
        data.put("result", String.valueOf(stateDetail));
        data.put("hid", SystemUtils.getIMEI(getContext()));
        
    	// Only a null passport falls back to Constant.PASSPORT; an empty string is kept, so the
    	// error cases of reportAppsourcedata send an empty passport.
    	data.put("passport", passport != null ? passport : Constant.PASSPORT);
        data.put("root", appSource != null ? appSource.getRoot() : "");
        data.put("openfrom", appSource != null ? appSource.getOpenSource() : "");
        data.put("source1",appSource != null ?  String.valueOf(appSource.getSource1()) : "");
        data.put("source2",appSource != null ?  String.valueOf(appSource.getSource2()) : "");
        
        return data;
    }
    
    // 将路径列表以 "_" 连接成一个 String
    private static String getPathformList(ArrayList<String> pathlist) {
    	
    	// A null or empty list yields "" before any building is done.
    	if(pathlist == null || pathlist.size() == 0){
    		return "";
    	}
    	
    	int size = pathlist.size();
    	
    	StringBuilder result = new StringBuilder();
    	for (int i = 0; i < size; i++) {
    		String path = pathlist.get(i);
    		result.append(path);
    		result.append("_");
		}
    	
    	// Each path is followed by "_", so the last character is always a separator to drop: ["a",
    	// "b"] builds "a_b_" and returns "a_b".
    	if (result.length() > 0) {
    		// 处理最后一个字符
    		return result.substring(0, result.length() - 1);
		}
    	
		return "";
	}

	/**
     * 统计button点击成功
     * @param pageid tab页号码
     * @param buttonid 当前所在tab button id
     * @param stateDetail 状态详细说明
     * @param requestid 请求id
     */
    public static void reportButtonSuccess(int pageid,int buttonid, int stateDetail,int requestid){
    	
        // state 1 marks success; see reportButtonFailed for the shared layout.
        Map<String, String> data = new HashMap<String, String>();
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        data.put("pageid", String.valueOf(pageid));
        data.put("buttonid", String.valueOf(buttonid));
        data.put("apkname", currentPkname);//请传入PackageName
        data.put("activitytime", String.valueOf(getTime()));
        data.put("net", String.valueOf(NetWorkConnectUtil.getNetworkState(getContext())));
        
        data.put("requestid", String.valueOf(requestid));
        data.put("state", String.valueOf(1));
        data.put("statedetail", String.valueOf(stateDetail));//状态详细描述
        data.put("passport", String.valueOf(Constant.PASSPORT));
        
        KInfocClient client = KInfocClient.getInstance(getContext());
        client.submitData("mobile_m_button", mapToStr(data), true);
    }
    
    /**
     * 原始计费信息
     * @param passport
     * @param supplier_id
     * @param mount
     */
    public static void reportPay(String passport, String supplier_id, String mount){
     	
        // The raw pay record takes apkname from currentPkname, while reportPayResult takes it from
        // its caller; both write to mobile_m_pay with the same keys.
        Map<String, String> data = new HashMap<String, String>();
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        data.put("passport", passport);
        data.put("supplier_id", supplier_id);
        data.put("apkname", currentPkname);//apkname是游戏包名
        data.put("amounts", mount);
        
    	KInfocClient client = KInfocClient.getInstance(getContext());
    	client.submitData("mobile_m_pay", mapToStr(data), true);
    }
    
    /**
     * 计费结果
     * @param passport
     * @param supplier_id
     * @param mount
     * @param apkname
     */
    public static void reportPayResult(String passport, String supplier_id, String mount,String apkname){
     	
        // The amount arrives as a string and is stored unchanged.
        Map<String, String> data = new HashMap<String, String>();  
        data.put("sdkver", String.valueOf(Constant.GAME_SDK_INFOC_VERSION));
        data.put("passport", passport);
        data.put("supplier_id", supplier_id);
        data.put("apkname", apkname);
        data.put("amounts", mount);
        
    	KInfocClient client = KInfocClient.getInstance(getContext());
    	client.submitData("mobile_m_pay", mapToStr(data), true);
    }
    
    
    /**
     * Builds the crash text in three sections: device and OS details, the localized message, then
     * the stack trace. crashlog is only assigned once everything has been written, so any
     * exception on the way, such as a field read on a missing DeviceInfo, makes the method return
     * "".
     */
    private static String getCrashLog(Throwable t,Context context){
        StringWriter sw = null;
        PrintWriter pw = null;
        String crashlog = "";

        if (t == null) {
            return crashlog;
        }

        try {
            String timesstrap = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
            // Device details come from KInfocCommon using the context passed into reportCrash, not
            // from getContext.
            DeviceInfo deviceInfo = KInfocCommon.getDeviceInfo(context);
            
            sw = new StringWriter();
            sw.write("--------Mobile Infomation--------\r\n");
            // 手机和OS信息。
            sw.write("VersionCode=" + Constant.CRASH_VERSION + "\r\nCurrentActivity=" + "null" + "\r\nVersionName=" + deviceInfo.strVersionName
                        + "\r\nCrashTime=" + timesstrap
                        + "\r\nChannel=" + deviceInfo.strChannel
                        + "\r\nAppFlags=" + deviceInfo.strAppFlags
                        + "\r\nDebug=" + deviceInfo.strDebug
                        + "\r\nImei=" + deviceInfo.strImei
                        + "\r\nBoard=" + deviceInfo.strBoard
                        + "\r\nBootLoader=" + deviceInfo.strBootLoader
                        + "\r\nBrand=" + deviceInfo.strBrand
                        + "\r\nCpuAbi=" + deviceInfo.strCpuAbi
                        + "\r\nCpuAbi2=" + deviceInfo.strCpuAbi2
                        + "\r\nDevice=" + deviceInfo.strDevice
                        + "\r\nDisplay=" + deviceInfo.strDisplay
                        + "\r\nFingerPrint=" + deviceInfo.strFingerprint
                        + "\r\nHardware=" + deviceInfo.strHardware
                        + "\r\nHost=" + deviceInfo.strHost
                        + "\r\nNid=" + deviceInfo.strNid
                        + "\r\nManufacturer=" + deviceInfo.strManufacturer
                        + "\r\nModel=" + deviceInfo.strModel
                        + "\r\nProduct=" + deviceInfo.strProduct
                        + "\r\nRadio=" + deviceInfo.strRadio
                        + "\r\nTags=" + deviceInfo.strTags
                        + "\r\nType=" + deviceInfo.strType
                        + "\r\nUser=" + deviceInfo.strUser
                        + "\r\nCodeName=" + deviceInfo.strCodeName
                        + "\r\nIncremental=" + deviceInfo.strIncremental
                        + "\r\nRelease=" + deviceInfo.strRelease
                        + "\r\nSdk=" + deviceInfo.strSdk
                        + "\r\nSdkInt=" + deviceInfo.sdk
                        + "\r\ngamesdk=" + Constant.GAME_SDK_VERSION
                        + "\r\n");
            
            
            sw.write("\r\n\r\n--------Exception Localize Message--------\r\n");
            String strTmp = t.getLocalizedMessage();
            // A throwable without a message leaves that section empty rather than writing "null".
            if (strTmp != null)
                sw.write(strTmp);
            // 调用堆栈。
            sw.write("\r\n\r\n--------Exception Stack Trace--------\r\n");
            // The PrintWriter writes into the same StringWriter. Closing it also closes the
            // StringWriter, which has no effect on its buffer, so toString still returns the full
            // text afterwards.
            pw = new PrintWriter(sw);
            if(pw !=null){
            	// printStackTrace prints the whole cause chain ("Caused by: ...").
            	t.printStackTrace(pw);
            	pw.close();
            }
            crashlog = sw.toString();
            sw.close();
        } catch (Exception exception) {
        }
        return crashlog;
    }
    /**
     * Joins entries as key=value pairs separated by "&", with the trailing "&" removed: {a=1, b=2}
     * builds "a=1&b=2&" and returns "a=1&b=2". Field order follows HashMap iteration and is not
     * fixed. A null map gives the text "null" and an empty map gives "".
     */
    static String mapToStr(Map<String, String> dataMap) {
        if (dataMap == null) {
            return "null";
        }
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, String> en : dataMap.entrySet()) {
            str.append(en.getKey()).append("=").append(en.getValue()).append("&");
        }
        if (str.length() > 1) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    
    
    
    /**
     * A null context is ignored; otherwise the client's auto poster started by init is stopped.
     */
    public static void uninit(Context context) {

        if (context == null) {
            return;
        }

        KInfocClient client = KInfocClient.getInstance(context);

        client.uninitAutoPoster();
    }
    
    
}
