/*
 * Classifies the active connection as none, Wi-Fi, 2G or 3G, remembers the last result in the
 * static APP_NETTYPE and sizes a shared download buffer to match. On each connectivity broadcast
 * onReceive calls getNetworkState and, for receivers built with REGIST_TYPE_APP, passes the result
 * to notifyNetWrokChange. That method sets buffer_size and calls every registered NetworkListener,
 * but only when the type differs from APP_NETTYPE. The listener list, buffer_size and APP_NETTYPE
 * are static, so every instance shares them. APP_NETTYPE starts at NETWORK_TYPE_NONE; initNetType
 * seeds it without notifying, so the first broadcast after that reports only a real change.
 */
package com.drarivik.ksmglogin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.log.KSLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangedReceiver";
    /**
     * Read buffer size in bytes, rewritten by notifyNetWrokChange and getDownloadBufferSize; it
     * starts at 1024 and keeps its last value when the network becomes none or unknown.
     */
    public static int buffer_size = 1024;
    private static ArrayList<NetworkListener> networkListeners = new ArrayList<NetworkListener>();

    /**
     * Codes returned by getNetworkState and passed to listeners; they have the same numeric values
     * as the codes in NetWorkConnectUtil.
     */
    public static final int NETWORK_TYPE_WIFI = 3;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_NONE = 4;

    public static final int REGIST_TYPE_APP = 0;
    public static final int REGIST_TYPE_PC_CONN = 1;
    /**
     * Only receivers with REGIST_TYPE_APP forward broadcasts to notifyNetWrokChange; a
     * REGIST_TYPE_PC_CONN receiver classifies the network and then does nothing with the result.
     */
    private int registType = REGIST_TYPE_APP;

    public static int APP_NETTYPE = NETWORK_TYPE_NONE;
    private static int SERVICE_NETTYPE = NETWORK_TYPE_NONE;

    public ConnectionChangedReceiver() {
        this.registType = REGIST_TYPE_APP;

    }

    /**
     * Any value other than the two REGIST_TYPE constants is ignored, which leaves the default
     * REGIST_TYPE_APP in place.
     */
    public ConnectionChangedReceiver(int registType) {
        if (REGIST_TYPE_APP == registType || REGIST_TYPE_PC_CONN == registType) {
            this.registType = registType;
        }
    }

    public static interface NetworkListener {
        public abstract void NetworkChangeNotify(int newType);
    }

    /**
     * A listener already in the list, judged by equals, is skipped, so registering it twice still
     * gives one notification per change.
     */
    public static void registerNetworkListener(NetworkListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public static void unregisterNetworkListener(NetworkListener listener) {
        if (networkListeners.contains(listener))
            networkListeners.remove(listener);

    }

    /**
     * Records the current type without touching buffer_size or calling any listener.
     */
    public static void initNetType(Context context){
        int netType = getNetworkState(context);
        if(netType !=  APP_NETTYPE){
            APP_NETTYPE = netType;
        }
    }

    /**
     * Adjusts the buffer size for the new network type and notifies listeners if the type changed.
     */
    private static void notifyNetWrokChange(int newType) {
        switch (newType) {
        case NETWORK_TYPE_3G:
            buffer_size = 30 * 1024;
            break;
        case NETWORK_TYPE_2G:
            buffer_size = 5 * 1024;
            break;
        case NETWORK_TYPE_WIFI:
            buffer_size = 100*1024;
            break;
        default:
            break;
        }
        // buffer_size is set above even when the type is unchanged, but listeners hear only real
        // changes: WIFI then WIFI again notifies nothing, while WIFI then 2G notifies once with 1.
        if (newType != APP_NETTYPE) {
            APP_NETTYPE = newType;

            for (NetworkListener listener : networkListeners) {
                listener.NetworkChangeNotify(newType);
            }
        }
    }


    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            // A null intent or any action other than CONNECTIVITY_ACTION returns without
            // classifying the network.
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            KSLog.error(TAG, "ConnectionChangedReceiver onReceive");
           int nettype = getNetworkState(context);
             if(registType==REGIST_TYPE_APP){
                 
                 notifyNetWrokChange(nettype);
             }

        } catch (Exception e) {
        }
    }



    /**
     * GPRS, EDGE, UMTS and 1xRTT count as 2G here; every other subtype, HSPA and LTE included,
     * returns false and is reported as 3G.
     */
    private static boolean isMobile2G(int nCurrentNetType) {
        switch (nCurrentNetType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return true;
        case TelephonyManager.NETWORK_TYPE_HSPA:
        default:
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    private static JSONObject getJsonResult(int type) {
        JSONObject result = null;
        try {

            JSONObject network_type_state = new JSONObject();
            network_type_state.put("network_type", type);

            result = new JSONObject();
            result.put("network_type_state", network_type_state);
            KSLog.debug(TAG, "getJsonResult result: "+result.toString());
        } catch (JSONException e) {
            KSLog.printStackTrace(TAG, e);
        }

        return result;
    }

    /**
     * Wi-Fi gives 102400 bytes, a 2G subtype 5120 and any other mobile subtype 30720. With no
     * active network it returns the previous buffer_size unchanged. Whether the network is
     * connected is not checked here.
     */
    public static int getDownloadBufferSize(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null) {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                buffer_size = 100*1024;
            } else {
                int subType = activeInfo.getSubtype();
                if (isMobile2G(subType)) {
                    buffer_size = 5 * 1024;
                } else {
                    buffer_size = 30 * 1024;
                }
            }
        }
        return buffer_size;
    }

    /**
     * Null context or any exception gives UNKNOWN; no connected network, or Wi-Fi that fails
     * isWiFiActive, gives NONE. Otherwise Wi-Fi gives WIFI and mobile gives 2G or 3G by subtype
     * through isMobile2G, so a connected EDGE network yields NETWORK_TYPE_2G.
     */
    public static int getNetworkState(Context context) {

        int netWorkType = NETWORK_TYPE_NONE;
        if (null == context) {
            return NETWORK_TYPE_UNKNOWN;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if(netInfo == null || !netInfo.isConnected()){
                return NETWORK_TYPE_NONE;
            }
            int nType = netInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                if (NetWorkConnectUtil.isWiFiActive(context)) {
                    netWorkType = NETWORK_TYPE_WIFI;
                } else {
                     netWorkType = NETWORK_TYPE_NONE;
                }
            } else {
                int nNetType = netInfo.getSubtype();
                if (!ConnectionChangedReceiver.isMobile2G(nNetType)) {
                    netWorkType = NETWORK_TYPE_3G;
                } else {
                     netWorkType = NETWORK_TYPE_2G;
                }
            }

        } catch (Exception e) {
            netWorkType = NETWORK_TYPE_UNKNOWN;
        }
        return netWorkType;
    }
}
