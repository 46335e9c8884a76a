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

/**
 * Classifies the active network into one of the NETWORK_TYPE_* codes. APP_NETTYPE, buffer_size and
 * the listener list are static, so every instance and caller shares them.
 */
public class ConnectionChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangedReceiver";

    public static int buffer_size = 1024;
    public static interface NetworkListener{public void NetworkChangeNotify(int type);}

    private static ArrayList<NetworkListener> networkListeners= new ArrayList<NetworkListener>();

    /**
     * These codes are labels, not a speed order: NONE is 4, above WIFI's 3, so never compare them
     * numerically.
     */
    public final static int NETWORK_TYPE_WIFI = 3;
    public final static int NETWORK_TYPE_3G = 2;
    public final static int NETWORK_TYPE_2G = 1;
    public final static int NETWORK_TYPE_UNKNOWN = 0;
    public final static int NETWORK_TYPE_NONE = 4;

    public static int APP_NETTYPE = NETWORK_TYPE_NONE;
    private static int SERVICE_NETTYPE = NETWORK_TYPE_NONE;

    public final static int REGIST_TYPE_APP = 0;
    public final static int REGIST_TYPE_PC_CONN = 1;

    private int registType = REGIST_TYPE_APP;

    public ConnectionChangedReceiver(){
        registType = REGIST_TYPE_APP;
    }
    /**
     * Any value other than the two REGIST_TYPE_* codes keeps the APP default.
     */
    public ConnectionChangedReceiver(int type){
        if(REGIST_TYPE_APP == type || REGIST_TYPE_PC_CONN == type)
            registType = type;
    }


    /**
     * Registering the same listener twice has no effect. Listeners stay in the static list until
     * unregistered and are notified in registration order.
     */
    public static void registerNetworkListener(NetworkListener listener){
        if (!networkListeners.contains(listener)){
            networkListeners.add(listener);
        }
    }

    public static void unregisterNetworkListener(NetworkListener listener){
        if (networkListeners.contains(listener)){
            networkListeners.remove(listener);
        }
    }

    /**
     * Sets the starting type without notifying listeners, so the first broadcast only notifies if
     * the type differs from this value.
     */
    public static void initNetType(Context context){
        int type = getNetworkState(context);
        if (type != APP_NETTYPE)
            APP_NETTYPE = type;
    }

    /**
     * buffer_size is reset on every call, even when the type is unchanged; WIFI gives 1024*100 =
     * 102400. NONE and UNKNOWN keep the previous size.
     */
    private static void notifyNetWrokChange(int type){
        switch (type) {
            case NETWORK_TYPE_WIFI:
                buffer_size = 1024*100;
                break;
            case NETWORK_TYPE_3G:
                buffer_size = 1024*30;
                break;
            case NETWORK_TYPE_2G:
                buffer_size = 1024*5;
                break;

            default:
                break;
        }

        // APP_NETTYPE is updated before the loop, so a listener reading it sees the new type.
        if (type != APP_NETTYPE){
            APP_NETTYPE = type;
            for(NetworkListener listener : networkListeners){
                listener.NetworkChangeNotify(type);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            if ((intent == null) || (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction()))) {
                return;
            }
            KSLog.error(TAG, "ConnectionChangedReceiver onReceive");


            int netType = getNetworkState(context);

            // A REGIST_TYPE_PC_CONN instance computes the type but updates no shared state and
            // notifies nobody.
            if (registType == REGIST_TYPE_APP) {

                notifyNetWrokChange(netType);
            }


        }
        catch (Exception localException)
        {

        }
    }

    /**
     * Only these four subtypes count as 2G, UMTS included. Every other subtype, including unknown
     * ones, is treated as 3G by the callers.
     */
    private static boolean isMobile2G(int subType){
        if((TelephonyManager.NETWORK_TYPE_GPRS == subType) || (TelephonyManager.NETWORK_TYPE_EDGE == subType)
                || (TelephonyManager.NETWORK_TYPE_UMTS == subType) || (TelephonyManager.NETWORK_TYPE_1xRTT == subType)){
            return true;
        }
        return false;
    }

    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System
                .getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Builds {"network_type_state":{"network_type":n}}. Returns null if a JSONException occurs.
     */
    private static JSONObject getJsonResult(int netType){
        JSONObject result = null;
        try
        {
            JSONObject state = new JSONObject();
            state.put("network_type", netType);
            result = new JSONObject();
            result.put("network_type_state", state);
            KSLog.debug(TAG, "getJsonResult result: " + result.toString());
        }
        catch (JSONException e)
        {
            KSLog.printStackTrace(TAG, e);
        }

        return result;
    }

    /**
     * Unlike getNetworkState, this does not check isConnected. With no active network it returns
     * the last buffer_size unchanged.
     */
    public static int getDownloadBufferSize(Context context){

        ConnectivityManager mConnectivityManager =
                ((ConnectivityManager)context.getSystemService(
                        Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        if (netInfo != null){
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI){
                buffer_size=1024*100;
            }else{
                int netSubType = netInfo.getSubtype();
                if(isMobile2G(netSubType)){
                    buffer_size=1024*5;
                }else{
                    buffer_size=1024*30;
                }
            }

        }
        return buffer_size;
    }

    /**
     * A null context or any exception gives UNKNOWN. No connected network, or a WiFi type that
     * NetWorkConnectUtil does not report as active, gives NONE.
     */
    public static int getNetworkState(Context context){
        if(null == context){
            return NETWORK_TYPE_UNKNOWN;
        }

        int netType = NETWORK_TYPE_NONE;
        try
        {
            ConnectivityManager mConnectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if ((mNetworkInfo != null) && (mNetworkInfo.isConnected())) {

                // wifi?
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    if (NetWorkConnectUtil.isWiFiActive(context)){
                        netType = NETWORK_TYPE_WIFI;

                    }else{
                        netType = NETWORK_TYPE_NONE;
                    }
                }else{
                    int netSubType = mNetworkInfo.getSubtype();
                    if(isMobile2G(netSubType)){
                        netType = NETWORK_TYPE_2G;
                    }else{
                        netType = NETWORK_TYPE_3G;
                    }
                }
            }else{
                netType = NETWORK_TYPE_NONE;
            }


        }
        catch (Exception localException)
        {
            netType = NETWORK_TYPE_UNKNOWN;
        }

        return netType;
    }
}
