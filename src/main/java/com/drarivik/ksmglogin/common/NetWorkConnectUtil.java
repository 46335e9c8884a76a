/*
 * Classifies the active connection and configures an Apache HttpClient's proxy to suit it.
 * setHttpProxy asks getNetworkState for the type. On Wi-Fi it removes any proxy and credentials.
 * Otherwise it reads the preferred APN row on SDKs below JELLY_BEAN_MR1, or matches the active
 * network's extra info against four APN names on later ones, and then sets or removes
 * ConnRoutePNames.DEFAULT_PROXY. Every removal also strips the proxy system properties through
 * clearProxy. The type codes equal those of ConnectionChangedReceiver, and isNetworkAvailable
 * offers a separate connected-and-available check.
 */
package com.drarivik.ksmglogin.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drarivik.ksmglogin.common.log.KSLog;

import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;

public class NetWorkConnectUtil {
    private final static String TAG = "NetUtil";

    /**
     * APN names compared case-insensitively with the active network's extra info on API 17 and
     * later; the first three map to one proxy host and the last to another.
     */
    private final static String CMWAP = "cmwap";
    private final static String THREEGWap = "3gwap";
    private final static String UNIWAP = "uniwap";
    private final static String CTWAP = "ctwap";

    /**
     * Preferred-APN row, queried only on SDKs below JELLY_BEAN_MR1.
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static final int NETWORK_TYPE_WIFI = 3;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_NONE = 4;

    /**
     * Only NETWORK_TYPE_WIFI disables the proxy, so 2G, 3G, NONE and UNKNOWN all take the
     * proxy-setting path. The client must be an AbstractHttpClient because the credential calls
     * cast it.
     */
    public static void setHttpProxy(HttpClient httpConnection, Context mcontext) {
        int nState = getNetworkState(mcontext);

        if (NetWorkConnectUtil.NETWORK_TYPE_WIFI == nState) {
            setHttpProxy(false, httpConnection, mcontext);
        }
        else {
            setHttpProxy(true, httpConnection, mcontext);
        }
    }

    private static void setHttpProxy(boolean bSet, HttpClient httpConnection, Context mcontext) {
        if (bSet) {

            // Below API 17 the proxy comes from the preferred APN row; a blank or missing proxy
            // column clears the proxy route and all stored credentials.
            if (PhoneUtil.getPhoneSDKByInt() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentValues values = getContentValue(mcontext);
                String proxyHost = null;
                if (null != values && null != values.get("proxy")) {
                    proxyHost = (String) values.get("proxy");
                }

                if (proxyHost != null && !"".equals(proxyHost.trim())) {
                    String userName = values.get("user") == null ? "" : (String) values.get("user");
                    String password = values.get("password") == null ? "" : (String) values.get("password");
                    // getAsInteger converts the stored string. A port column of 8080 gives 8080,
                    // while a missing or non-numeric one gives null and falls back to 80.
                    Integer proxyPort = values.getAsInteger("port");
                    if (null == proxyPort) {
                        proxyPort = 80;
                    }
                    ((AbstractHttpClient) httpConnection).getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort),
                            new UsernamePasswordCredentials(userName, password));
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                    httpConnection.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                else {
                    clearProxy();

                    ((AbstractHttpClient) httpConnection).getCredentialsProvider().clear();
                    httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            }
            else {
                // From API 17 only the active network's extra info is consulted. This branch sets
                // or removes the proxy route but leaves any previously stored credentials in
                // place.
                ConnectivityManager cm = (ConnectivityManager) mcontext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                String extraInfo = null;
                HttpHost proxy = null;
                if (ni != null) {
                    extraInfo = ni.getExtraInfo();

                    if (null != extraInfo) {
                        if (extraInfo.equalsIgnoreCase(CMWAP) || extraInfo.equalsIgnoreCase(THREEGWap) || extraInfo.equalsIgnoreCase(UNIWAP)) {
                            proxy = new HttpHost("10.0.0.172", 80); // setting
                            // the
                            // Apache
                            // HTTP
                            // proxy

                            httpConnection.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

                        }
                        else if (extraInfo.equalsIgnoreCase(CTWAP)) {
                            proxy = new HttpHost("10.0.0.200", 80); // setting
                            // the
                            // Apache
                            // HTTP
                            // proxy

                            httpConnection.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

                        }
                        else {
                            // An extra info matching none of the four names, a null extra info and
                            // a missing active network all end the same way, with the proxy route
                            // removed.
                            clearProxy();
                            httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                        }

                    }
                    else {
                        clearProxy();
                        httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }

                }
                else {
                    clearProxy();
                    httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);

                }
            }

        }
        else {
            clearProxy();

            ((AbstractHttpClient) httpConnection).getCredentialsProvider().clear();
            httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);

        }
    }

    /**
     * Removes the JVM-wide HTTP proxy system properties.
     */
    private static void clearProxy() {
        // System.getProperties returns the live property set, so these removals apply to the whole
        // process, not just this client.
        Properties prop = System.getProperties();
        prop.remove("proxySet");
        prop.remove("http.proxyHost");
        prop.remove("http.proxyPort");

    }

    /**
     * Uses the same decision order as the receiver's classifier, through the application context.
     * A null context or exception gives UNKNOWN, no connected network gives NONE, Wi-Fi gives
     * WIFI, and mobile gives 2G or 3G through isMobile2G.
     */
    public static int getNetworkState(Context context) {
        int netWorkType = NETWORK_TYPE_UNKNOWN;
        if (null == context) {
            return NETWORK_TYPE_UNKNOWN;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                int nType = netInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    if (isWiFiActive(context)) {
                        netWorkType = NETWORK_TYPE_WIFI;
                    } else {
                        netWorkType = NETWORK_TYPE_NONE;
                    }
                } else {
                    int nNetType = netInfo.getSubtype();
                    if (!NetWorkConnectUtil.isMobile2G(nNetType)) {
                        netWorkType = NETWORK_TYPE_3G;
                    } else {
                        netWorkType = NETWORK_TYPE_2G;
                    }
                }
            } else {
                netWorkType = NETWORK_TYPE_NONE;
            }
        } catch (Exception ex) {
            netWorkType = NETWORK_TYPE_UNKNOWN;
        }
        return netWorkType;
    }

    /**
     * True only when the active network exists, is connected and is Wi-Fi; any error is logged and
     * gives false.
     */
    public static boolean isWiFiActive(Context context) {
        if (context == null) {
            return false;
        }
        boolean bReturn = false;
        try {

            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                int nType = netInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    bReturn = true;
                }
            }
        } catch (Exception ex) {
            KSLog.printStackTrace(TAG, ex);
        }

        return bReturn;
    }

    /**
     * Requires the active network to be both available and connected. A null context, missing
     * service, null info or exception all give false.
     */
    public static boolean isNetworkAvailable(Context mcontext) {
        try {
            if (mcontext == null) {
                return false;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) mcontext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable() || !activeNetInfo.isConnected()) {
                KSLog.info(TAG, "isNetworkAvailable fail");
                return false;
            }
            KSLog.info(TAG, "isNetworkAvailable");
            return true;
        } catch (Exception ex) {
            KSLog.printStackTrace(TAG, ex);
            return false;
        }
    }

    /**
     * GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G; UMTS and the listed HSPA, EVDO, eHRPD and LTE
     * codes do not. Unlisted subtypes hit the default and also return false, so getNetworkState
     * reports them as 3G.
     */
    private static boolean isMobile2G(int netWorkType) {
        boolean bRet = false;
        switch (netWorkType) {
        case TelephonyManager.NETWORK_TYPE_GPRS: {
            bRet = true;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE: {
            bRet = true;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA: {
            bRet = true;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT: {
            bRet = true;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN: {
            bRet = true;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B: {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:

        {
            bRet = false;
        }
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:

        {
            bRet = false;

        }
            break;
        default: {

        }
        }
        return bRet;
    }

    /**
     * Copies every column of the first preferred-APN row into the result as strings; it comes back
     * empty when the cursor is null or has no rows. Query exceptions are not caught and reach the
     * caller after the finally block closes any open cursor. Calls are serialized on the class.
     */
    private synchronized static ContentValues getContentValue(Context mcontext) {
        Cursor c = null;
        ContentValues values = new ContentValues();
        try {

            c = mcontext.getApplicationContext().getContentResolver()
                    .query(PREFERRED_APN_URI, null, null, null, null);

            if (null != c) {
                int cout = c.getColumnCount();
                boolean resolver = c.moveToFirst();
                if (resolver) {
                    for (int i = 0; i < cout; i++) {
                        String key = c.getColumnName(i);
                        String value = c.getString(i);
                        values.put(key, value);
                    }

                }
            }

            return values;

        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
                c = null;
            }

        }

    }
}
