/*
 * Obtains a device id and caches it. readDid looks first at the static cache, then at a
 * Settings.System entry, then at a file on external storage. If all three are empty, it starts a
 * background HTTP request whose query is signed with an MD5 of its values plus a key. A response
 * that fails the 28–40 alphanumeric check is replaced by the uuid given to the constructor. The
 * result goes to settings, or, when that write fails, to the static cache and the file.
 */
package com.drarivik.common.kinfoc.did;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.KInfocCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DidHelper {

    private Context mContext;
    private static final String KING_MSG_USER_ID = "King_Msg_User_Id";
    private static final String DID_URL = "http://userid.example/api/";
    private static final String KING_DID = "kingdid";
    private static final String VERSION = "v";
    private static final String VERSION_V = "1";
    private static final String PRODUCT = "p";
    private static final String UUID = "u";
    private static final String MAC = "m";
    private static final String IMEI = "e";
    private static final String IP = "ip";
    private static final String SIGNATURE = "s";
    private String mProduct;
    private String mUuid;
    /**
     * Static, so it is shared by every instance: once it is set, readDid returns it without
     * touching settings or storage.
     */
    private static String mDid;
    private static final String md5Key = "MD5_KEY_PLACEHOLDER";

    public DidHelper(Context context, String uuid, String product) {
        this.mContext = context;
        this.mUuid = uuid;
        this.mProduct = product;
    }

    private boolean writeDidToSettings(final String did) {
        return Settings.System.putString(mContext.getContentResolver(),
                KING_MSG_USER_ID, did);
    }

    /**
     * 清除本地缓存的did.
     * 
     * @return 是否清除成功.
     */
    public boolean clearUserId() {
        // The returned value comes from the settings write alone, since the result of deleting the
        // file is overwritten on the next step.
        boolean isDidClearSuccess = false;
        if (isDidFileExist() == true) {
            isDidClearSuccess = delDidFileOnSd();
        }
        try {
            isDidClearSuccess = writeDidToSettings(null);
        } catch (Exception e) {

        }
        return isDidClearSuccess;
    }

    private static boolean verifyUserId(String did) {

        if (TextUtils.isEmpty(did)) {
            return false;
        }
        // The id must be 28 to 40 characters long and contain only ASCII letters and digits, so a
        // 32-character hex string passes, while a 27-character one or one with a '-' fails.
        if (did.length() < 28 || did.length() > 40) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
        Matcher matcher = pattern.matcher(did);
        if (matcher.matches()) {
            return true;
        }
        return false;

    }

    /**
     * 获取DID身份标识.
     * 
     * @return
     */
    public String readDid() {
        if (mContext == null) {
            // Without a context nothing can be looked up, so the cached value is returned as is,
            // possibly null.
            return mDid;
        }
        if (TextUtils.isEmpty(mDid)) {
            mDid = Settings.System.getString(mContext.getContentResolver(),
                    KING_MSG_USER_ID);
            if (TextUtils.isEmpty(mDid)) {
                mDid = getDidFromSd();
                if (TextUtils.isEmpty(mDid)) {
                    // request the did from the server.
                    new Thread() {
                        @Override
                        public void run() {
                            String did = requestUserId();
                            // A response counts only if it ends in a newline, and only the text
                            // before the first newline is kept, so "abc\n" becomes "abc"; any
                            // other response stores nothing.
                            if (!TextUtils.isEmpty(did) && did.endsWith("\n")) {
                                did = did.substring(0, did.indexOf("\n"));
                                boolean verifyResult = verifyUserId(did);
                                if (!verifyResult) {
                                    did = mUuid;
                                }
                                boolean isOk = false;
                                try {
                                    isOk = writeDidToSettings(did);
                                } catch (Exception e) {

                                }
                                // The cache and the file are updated only when the settings write
                                // returned false or threw. After a successful write, a later
                                // readDid with an empty cache reads the id back from settings.
                                if (!isOk) {
                                    mDid = did;
                                    wirteDidToSd(did);
                                }
                            }
                        }
                    }.start();
                }
            }
        }
        return mDid;

    }

    private String requestUserId() {
        return DidUtil.httpGet(DID_URL, requestParams(), 10000);
    }

    private String requestParams() {
        StringBuffer sb = new StringBuffer();
        // Each value that is present is added as name=value and also appended to sign, in the
        // fixed order v, p, u, m, ip, e. The key comes last before hashing, so with product "x",
        // uuid "u1" and no MAC or IMEI the query is "v=1&p=x&u=u1&s=" followed by md5("1xu1" +
        // md5Key).
        sb.append(VERSION).append("=").append(VERSION_V);
        String sign = VERSION_V;
        String product = mProduct;
        if (!TextUtils.isEmpty(product)) {
            sb.append("&").append(PRODUCT).append("=").append(product);
            sign = sign.concat(product);
        }
        String uuid = mUuid;
        if (!TextUtils.isEmpty(uuid)) {
            sb.append("&").append(UUID).append("=").append(uuid);
            sign = sign.concat(uuid);
        }
        String wifiMac = DidUtil.getWifiMac(mContext);
        if (!TextUtils.isEmpty(wifiMac)) {
            // Colons are removed from both the query and the signature input, so "aa:bb:cc" is
            // sent as "aabbcc".
            wifiMac = wifiMac.replace(":", "");
            sb.append("&").append(MAC).append("=").append(wifiMac);
            sign = sign.concat(wifiMac);
        }
        String ip = "";
        if (!TextUtils.isEmpty(ip)) {
            try {
                ip = IPConvert.buildKey(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(ip)) {
                ip = DidUtil.HexToInterger(ip);
                if (!TextUtils.isEmpty(ip)) {
                    sb.append("&").append(IP).append("=").append(ip);
                    ip = URLEncoder.encode(ip);
                    sign = sign.concat(ip);
                }
            }
        }
        String imei = KInfocCommon.getIMEI(mContext);
        if (!TextUtils.isEmpty(imei)) {
            sb.append("&").append(IMEI).append("=").append(imei);
            sign = sign.concat(imei);
        }

        sign = sign.concat(md5Key);
        String amp_s = getSignature(sign);
        sb.append("&").append(SIGNATURE).append("=").append(amp_s);
        return sb.toString();
    }

    private static String getSignature(final String s) {
        return DidUtil.md5(s);
    }

    private String getDidFromSd() {
        FileInputStream fis = null;
        String did = null;
        try {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + KING_DID;
            File didPathFile = new File(path);
            if (didPathFile.exists()) {
                fis = new FileInputStream(didPathFile);
                // One read of at most 255 bytes; any read or file error is ignored and yields
                // null.
                byte[] temp = new byte[255];
                int len = fis.read(temp);
                // only keep the bytes actually read
                if (len > 0) {
                    did = new String(temp, 0, len);
                    // The uuid fallback may not pass verifyUserId, so a file that holds exactly
                    // mUuid is accepted as well.
                    if (!verifyUserId(did) && !did.equals(mUuid)) {
                        did = null;
                    }
                }
            }

        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {

                }
            }
        }
        return did;
    }

    private void wirteDidToSd(final String did) {
        try {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + KING_DID;
            File file = new File(path);
            // FileWriter replaces any existing file content, and all errors are ignored, so a
            // failed write leaves the id only in the static cache.
            FileWriter fw = new FileWriter(file);
            try {
                fw.write(did);
            } finally {
                fw.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 删除本地sd卡文件.
     * 
     * @return 是否删除成功.
     */
    private boolean delDidFileOnSd() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator + KING_DID;
        File file = new File(path);
        // Returns false when there is no file as well as when the delete fails.
        if (null != file && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 本地did文件是否存在.
     * 
     * @return 是否存在.
     */
    private boolean isDidFileExist() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator + KING_DID;
        File file = new File(path);
        if (null != file && file.exists()) {
            return true;
        }
        return false;
    }

}
