/*
 * Front door for the local account file: a lazily created singleton that turns caller actions into
 * AccountLocalAdapter calls. Queries load every account through the adapter and filter them in
 * memory, deletes hand the adapter the loaded list and count what it removed, and other actions
 * pass straight through. The adapter keeps the result of its last call, read back with
 * getHandledData, so each call and its read are kept inside one synchronized method.
 */
package com.drarivik.ksmglogin.db.account;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.FileEngine;
import com.drarivik.ksmglogin.logic.FileActionType;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.StreamFactory;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地帐号文件的操作入口，通过AccountLocalAdapter读写共享的帐号文件
 */
public class AccountLocalModel {
    private static final String TAG = "AccountLocalModel";
    private static AccountLocalModel instance = null;
    private Context mcontext = null;
    private AccountLocalAdapter fileAdapter = null;

    public AccountLocalModel() {
        // The context is taken once from KSGameSdkManager when the singleton is built, and later
        // changes there are not seen.
        mcontext = KSGameSdkManager.getInstance().getInitContext();
        fileAdapter = new AccountLocalAdapter(mcontext);
    }

    public static synchronized AccountLocalModel getInstance() {
        if (null == instance) {
            instance = new AccountLocalModel();
        }
        return instance;
    }

    /**
     * 查询返回ArrayList<Account>(可能为null)，保存和删除返回Integer
     */
    @SuppressWarnings("unchecked")
    public synchronized Object handleSQL(int action, Object data, short type) {
        switch (action) {
            case AccountLocalAdapter.QUERY_ACCOUNTRECORD_BY_PKNAME: {
                FileEngine.WhereArg whereArg = new FileEngine.WhereArg();
                whereArg.fieldName = "packagename";
                whereArg.compareType = FileEngine.WhereArg.COMPARE_TYPE_EQUAL;
                // data must be a HashMap holding the key "packagename", and its value is matched
                // by equality against each account's packagename field.
                whereArg.value = ((HashMap<String, Object>) data).get("packagename");
                ArrayList<Account> all = queryAll();
                // A null from the full load stays null instead of becoming an empty list.
                return all == null ? null : FileEngine.queryList(all, whereArg, null);
            }
            case AccountLocalAdapter.DELETE_ACCOUNT_BY_NAME: {
                // 适配器从accountlist中删除该帐号后重写整个文件
                ArrayList<Account> all = queryAll();
                if (all == null) {
                    return 0;
                }
                int size = all.size();
                HashMap<String, Object> delData = (HashMap<String, Object>) data;
                // The list is passed under "accountlist" so the adapter can remove the account
                // from this same list object. The returned count is the size before minus the size
                // after, for example 3 before and 2 after gives 1.
                delData.put("accountlist", all);
                fileAdapter.handleSQL(action, delData, type);
                return size - all.size();
            }
            case AccountLocalAdapter.UPDATE_OR_INSERT_ACCOUNT:
                fileAdapter.handleSQL(action, data, type);
                // Always reports 1, whatever the adapter did.
                return 1;
            default:
                fileAdapter.handleSQL(action, data, type);
                return fileAdapter.getHandledData();
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Account> queryAll() {
        // A QUERY with no data loads every account, and the list is then read from the adapter's
        // stored result.
        fileAdapter.handleSQL(AccountLocalAdapter.QUERY_AllNEW_ACCOUNTRECORD, null, FileActionType.QUERY);
        return (ArrayList<Account>) fileAdapter.getHandledData();
    }

    /**
     * 有可以用来登录(带mutk)的本地帐号时自动登录
     */
    public synchronized boolean isAutoLogin() {
        ArrayList<Account> all = queryAll();
        if (all != null) {
            for (Account account : all) {
                // Both passport and mutk must be non-empty, and the first such account is enough.
                if (!TextUtils.isEmpty(account.getPassport()) && !TextUtils.isEmpty(account.getMutk())) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void clearData() {
        // Resets the singleton so the next getInstance builds a fresh model. This old object has
        // no adapter left and should not be used afterwards.
        instance = null;
        fileAdapter = null;
        mcontext = null;
    }

    /**
     * 把旧版本登录缓存(ks_login)中的帐号保存到新文件
     */
    public synchronized void refreshOldData() {
        try {
            String oldData = StreamFactory.getOldStreamDataFromFile(mcontext);
            if (TextUtils.isEmpty(oldData)) {
                return;
            }
            JSONArray info = new JSONObject(oldData).optJSONArray(Constant.JSON_INFO);
            // A missing info array skips the loop, and optString gives "" for absent keys, so
            // partial records are still saved.
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject object = info.getJSONObject(i);
                Account account = new Account();
                account.setPassport(object.optString(Constant.JSON_PASSPORT));
                account.setMutk(object.optString(Constant.JSON_UTK));
                account.setUid(object.optString(Constant.JSON_UID));
                account.setPackagename(object.optString(Constant.JSON_GAME_NAME));
                account.setTime(object.optLong(Constant.JSON_USE_TIME));
                account.setIsofficial(object.optBoolean(Constant.JSON_USER_OFFICIAL));
                fileAdapter.handleSQL(AccountLocalAdapter.UPDATE_OR_INSERT_ACCOUNT, account, FileActionType.OTHER);
            }
        } catch (Exception e) {
            // A parse error stops the loop, but accounts saved before it stay in the new file.
            KSLog.error(TAG, "refreshOldData:" + e.getMessage());
        }
    }
}
