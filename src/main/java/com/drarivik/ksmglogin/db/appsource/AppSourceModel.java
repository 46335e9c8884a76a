/*
 * Holds one process-wide AppSource for the running game. The first getInstance creates the model,
 * whose constructor builds an AppSourceAdapter with the SDK's game context and loads the record at
 * once. getAppSource then returns that cached record, which is null when nothing matched or
 * reading failed. ClearData drops the instance, so the next getInstance reads the file again.
 */
package com.drarivik.ksmglogin.db.appsource;

import android.content.Context;

import com.drarivik.ksmglogin.logic.bean.AppSource;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

public class AppSourceModel {
    private AppSource source ;
    private static AppSourceModel instance = null;
    private static Context mcontext = null;
    private AppSourceAdapter fileAdapter = null;
    public AppSourceModel() {
        mcontext = KSGameSdkManager.getInstance().getGameWorldContext();
        if (fileAdapter == null) {
            fileAdapter = new AppSourceAdapter(mcontext);
        }
        loadData();
    }

    public void loadData() {
        // Each call runs the local-file query again and replaces source with the new result, even
        // when that result is null.
        fileAdapter.handleSQL(
                AppSourceAdapter.QUERY_SOURCE_FORM_LOCALFILE, null,
                (short) 5);
        source = (AppSource) fileAdapter.getHandledData();
    }

    public static synchronized AppSourceModel getInstance() {
        if (null == instance) {
            synchronized (AppSourceModel.class) {
                if (null == instance) {
                    instance = new AppSourceModel();
                }
            }
        }
        return instance;
    }
    
    
    public AppSource getAppSource() {
        return source;
    }
    
    /**
     * Sets the static instance to null, so callers that still hold the old model keep a null
     * source.
     */
    public void ClearData() {
        if (fileAdapter != null)
            fileAdapter.Clear();
        instance = null;
        source = null;
        mcontext = null;
    }

}
