/*
 * Reads the game's source record from a local JSON file and returns the entry whose packagename
 * matches the running app. Work passes through three overrides: getFileReader opens the file at
 * the path StreamFactory gives, changeFileToObject turns its text into a JSONObject, and
 * executeQuery maps that object to an AppSource. Each failure is written to the shared
 * Constant.read_state, reported through KInfocHelper and logged. Only the action
 * QUERY_SOURCE_FORM_LOCALFILE does any work, and the write operations return null.
 */
package com.drarivik.ksmglogin.db.appsource;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.FileAdapter;
import com.drarivik.ksmglogin.logic.bean.AppSource;
import com.drarivik.ksmglogin.logic.manager.StreamFactory;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desp: 从本地来源文件中读取当前游戏的来源信息
 *
 */

public class AppSourceAdapter extends FileAdapter {

    /**
     * Action code compared with getAction() in both changeFileToObject and executeQuery; with any
     * other action both return null.
     */
    public static final int QUERY_SOURCE_FORM_LOCALFILE = 1;//从本地文件查询来源

    private File data_path;
    
    private Context mContext;
    /**
     * The path is resolved from StreamFactory once for each instance and is not looked up again,
     * so a later change of path is not seen by this object.
     */
    public AppSourceAdapter(Context context) {
        mContext=context;
        if (data_path == null) {
            String path = StreamFactory.getSourceFilePath(mContext);
            data_path = new File(path);
        }
    }

    @Override
    protected synchronized FileReader getFileReader(int action) {
        try {
            if (data_path != null) {
                return new FileReader(data_path);
            }
        } catch (FileNotFoundException e) {
            // NOFOUND is written only while read_state is still 0, so an earlier recorded error is
            // not overwritten.
            if(Constant.read_state==0)
            Constant.read_state=Constant.STATE_ERR_APPSOURCE_NOFOUND;
            KInfocHelper.reportCrash(e, mContext);
            KSLog.printStackTrace(
                    FileAdapter.class.getSimpleName() , e.fillInStackTrace());
        }
        return super.getFileReader(action);
    }
    
    @Override
    protected synchronized JSONObject changeFileToObject(FileReader reader) throws IOException,
            JSONException {
        JSONObject usr_obj = null;
        int action = getAction();
        switch (action) {
        case QUERY_SOURCE_FORM_LOCALFILE:
            try {
                BufferedReader br = new BufferedReader(reader);
                StringBuffer sb = new StringBuffer();
                String str;
                // TextUtils.isEmpty is true for both null and "", so reading stops at end of file
                // or at the first blank line, and any lines after that blank line are never read.
                while (!TextUtils.isEmpty(str = br.readLine())) {
                    sb.append(str);
                }
                String data = sb.toString();
                // An empty buffer leaves usr_obj null, and that null is returned without touching
                // read_state.
                if (data != null && data.length() > 0) {
                    usr_obj = new JSONObject(data);
                }

                return usr_obj;
            } catch (IOException e) {
                // Unlike the FileNotFoundException path, this always overwrites read_state: NOFOUND if
                // the file has gone, otherwise FILEREAD.
                if(null != data_path && !data_path.exists())
                    Constant.read_state=Constant.STATE_ERR_APPSOURCE_NOFOUND;
                else Constant.read_state=Constant.STATE_ERR_APPSOURCE_FILEREAD;
                KInfocHelper.reportCrash(e, mContext);
                KSLog.printStackTrace(
                        FileAdapter.class.getSimpleName(), e.fillInStackTrace());
            } catch (JSONException e) {
                // A file that exists but is not valid JSON is recorded as TO_JSON.
                if (action == QUERY_SOURCE_FORM_LOCALFILE && data_path != null){
                    Constant.read_state= Constant.STATE_ERR_APPSOURCE_TO_JSON;
                }
                KInfocHelper.reportCrash(e, mContext);
                KSLog.printStackTrace(
                        FileAdapter.class.getSimpleName(), e.fillInStackTrace());
            }
            // Each caught exception falls through to here, so the method returns null after
            // recording the error.
            break;
        default:
            break;
        }
        return null;

    }
    
    @Override
    public Object executeQuery(JSONObject data) {
        int action = getAction();
        switch (action) {
        case QUERY_SOURCE_FORM_LOCALFILE:
            return getSourceFromFile(data);
        default:
            break;
        }
        return null;
    }
    
    /**
     * Expects {"version":..., "data":[{packagename, source1, source2, root, from, time}, ...]} and
     * scans the entries in order, so the first match wins. A field that is absent takes the opt
     * default of 0 or "". For package a.b and entries [{packagename:"x"}, {packagename:"a.b",
     * source1:3}], the second entry is used, giving source1 3 and source2 0. With no match it
     * returns null and leaves Constant.root_str unchanged.
     */
    private Object getSourceFromFile(JSONObject data) {
        if (data == null) {
            return null;
        }
        JSONArray dataarray = data.optJSONArray("data");
        String version = data.optString("version");
        if(dataarray == null) {
            return null;
        }
        int size = dataarray.length();
        String gamepknanme = SystemUtils.getAppPackageName(mContext);
        for (int i = 0; i < size; i++) {
            JSONObject object = dataarray.optJSONObject(i);
            String pkname = object.optString("packagename");
            if (gamepknanme.equals(pkname)) {
                AppSource appsource = new AppSource();
                appsource.setPkname(object.optString("packagename"));
                appsource.setSource1(object.optInt("source1"));
                appsource.setSource2(object.optInt("source2"));
                appsource.setRoot(object.optString("root"));
                appsource.setOpenSource(object.optString("from"));
                appsource.setTime(object.optLong("time"));
                // The top-level version applies to every entry, so it is copied onto the chosen
                // record.
                appsource.setVersion(version);
                // Side effect: the matched root is also published in the shared Constant.root_str.
                Constant.root_str=appsource.getRoot();
                return appsource;
            }
        }
        return null;
    }

    /**
     * The write operations return null without touching the file.
     */
    @Override
    public Object executeDelete(FileWriter db) {
        return null;
    }

    @Override
    public Object executeUpdata(FileWriter db) {
        return null;
    }

    @Override
    public Object executeInsert(FileWriter db) {
        return null;
    }

    @Override
    public Object executeDrop(FileWriter db) {
        return null;
    }

    @Override
    public Object executeOther(FileWriter db) {
        return null;
    }
    
    /**
     * After this, later queries pass a null context to SystemUtils and KInfocHelper.
     */
    public void Clear() {
        mContext = null;
    }

}
