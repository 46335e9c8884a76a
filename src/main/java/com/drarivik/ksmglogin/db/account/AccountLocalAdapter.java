/*
 * Keeps the login account list in one JSON file on external storage, shaped as
 * {"usr":[passports],"info":[records]}, where each record has passport, game_name, time, uid, mutk
 * and isofficial. The action code from getAction() decides what each hook does: a read parses the
 * file, the query turns records into Account objects, and the insert, delete and other hooks
 * rewrite the whole file. Writes go through the writer field, which only getFileWriter() sets.
 * That call truncates the file, so any read of the old content has to finish before it.
 */
package com.drarivik.ksmglogin.db.account;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.db.FileAdapter;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.StreamFactory;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLocalAdapter extends FileAdapter {

    /**
     * Set only by getFileWriter(). Both save methods return false while it is still null and close
     * it after writing, so every write needs a fresh getFileWriter() call first.
     */
    private FileWriter writer = null;

    private FileReader reader = null;

    private Context mContext;

    public static final int QUERY_AllNEW_ACCOUNTRECORD = 2;

    // 插入账号列表
    public static final int INSERT_ACCOUNT_LIST = 3;

    public static final int QUERY_COMMON_PKNAME_ACCOUNTRECORD_BY_PASSPORT = 4;

    // 按用户名删除账号
    public static final int DELETE_ACCOUNT_BY_NAME = 5;

    public static final int QUERY_ACCOUNTRECORD_BY_PKNAME = 6;

    // 更新或者插入一个用户
    public static final int UPDATE_OR_INSERT_ACCOUNT = 7;

    public boolean isNewFile = false;

    /**
     * Target file, taken from StreamFactory.getNewExternalPath(). If the constructor fails it
     * stays null, and the reader and writer getters then fall back to the base class.
     */
    private File data_path;

    /**
     * Creates the file empty when it does not exist yet. Any exception is printed and swallowed,
     * so construction never fails.
     */
    public AccountLocalAdapter(Context context) {
        try {
            this.mContext = context;
            if (data_path == null) {
                String path = StreamFactory.getNewExternalPath(mContext);
                data_path = new File(path);
                if(data_path != null && !data_path.exists()){
                    data_path.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject changeFileToObject(FileReader reader) {
        if (reader == null) {
            return null;
        }
        switch (getAction()) {
            case QUERY_AllNEW_ACCOUNTRECORD:
            case UPDATE_OR_INSERT_ACCOUNT: {
                try {
                    BufferedReader br = new BufferedReader(reader);
                    StringBuffer sb = new StringBuffer();
                    String str;
                    while (!TextUtils.isEmpty((str = br.readLine()))) {
                        sb.append(str);
                    }
                    String data = sb.toString();
                    JSONObject usr_obj = null;
                    if (data != null && data.length() > 0) {
                        usr_obj = new JSONObject(data);
                    } else {
                        return null;
                    }
                    return usr_obj;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException je) {
                    // 文件内容损坏时删除文件
                    if (getAction() == QUERY_AllNEW_ACCOUNTRECORD || getAction() == UPDATE_OR_INSERT_ACCOUNT) {
                        if (data_path != null){
                            data_path.delete();
                        }
                    }
                    je.printStackTrace();
                }
            }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Object executeQuery(JSONObject data) {
        switch (getAction()) {
            case QUERY_AllNEW_ACCOUNTRECORD:
                return getAllLocalUsrInfo(data);
            default:
                break;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object executeDelete(FileWriter db) {
        switch (getAction()) {
            case DELETE_ACCOUNT_BY_NAME:
                HashMap<String, Object> deldata = (HashMap<String, Object>) getNeedHandleData();
                String passport = (String) deldata.get("passport");
                ArrayList<Account> account = (ArrayList<Account>) deldata.get("accountlist");
                String pkname = (String) deldata.get("packagename");
                DelAccountToFile(passport, pkname, account);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Object executeUpdata(FileWriter db) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object executeInsert(FileWriter db) {
        switch (getAction()) {
            case INSERT_ACCOUNT_LIST:
                ArrayList<Account> account = (ArrayList<Account>) getNeedHandleData();
                saveAccountListToFile(account);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Object executeOther(FileWriter db) {
        // getJSONData() supplies the parsed old content. It is null when the file was empty or
        // corrupt, and saveAccountToFile() then builds a new object holding just this account.
        switch (getAction()) {
            case UPDATE_OR_INSERT_ACCOUNT:
                Account account = (Account) getNeedHandleData();
                saveAccountToFile(account, getJSONData());
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Object executeDrop(FileWriter db) {
        return null;
    }

    /**
     * 单条账号保存到文件
     */
    public boolean saveAccountToFile(Account account, JSONObject usr_obj) {
        JSONArray usr_name;
        JSONArray usr_infoobject;
        BufferedWriter bw;
        try {
            if (account != null) {

                if (usr_obj == null) {
                    usr_obj = new JSONObject();
                    usr_name = new JSONArray();
                    usr_name.put(account.getPassport());

                    JSONObject object = account.changeJSON();
                    usr_infoobject = new JSONArray();
                    usr_infoobject.put(object);

                    usr_obj.put("info", usr_infoobject);
                    usr_obj.put("usr", usr_name);
                } else {

                    usr_name = usr_obj.optJSONArray("usr");
                    JSONArray allUsr_infoobject = usr_obj.optJSONArray("info");
                    if (usr_name == null) {
                        usr_name = new JSONArray();
                    }

                    if (allUsr_infoobject == null) {
                        allUsr_infoobject = new JSONArray();
                    }
                    String apppkname = account.getPackagename();
                    boolean usr_known = false;
                    // This is a linear scan over the whole "usr" array; any single match sets
                    // usr_known.
                    for (int i = 0; i < usr_name.length(); i++) {
                        usr_known |= account.getPassport().equals(usr_name.optString(i));
                    }
                    if (usr_known) {
                        JSONArray newusrobj_array = updateUser(allUsr_infoobject, account, apppkname);
                        usr_obj = new JSONObject();
                        usr_obj.put("info", newusrobj_array);
                        usr_obj.put("usr", usr_name);
                    } else {
                        allUsr_infoobject.put(account.changeJSON());
                        usr_name.put(account.getPassport());
                        usr_obj = new JSONObject();
                        usr_obj.put("info", allUsr_infoobject);
                        usr_obj.put("usr", usr_name);
                    }
                }
            }
            if (writer == null) {
                return false;
            }
            bw = new BufferedWriter(writer);
            bw.write(usr_obj.toString());
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 更新或插入一个用户，该用户可能有多个包比名，但是这里只针对一个包比更新或者插入
     */
    public static JSONArray updateUser(JSONArray allUsr_infoobject, Account account, String apppkname) {
        try {
            if(account != null && allUsr_infoobject != null){
                String passport = account.getPassport();
                JSONArray updateuser = new JSONArray();
                JSONArray olduser = new JSONArray();
                JSONArray updateuserpkname = new JSONArray();
                //1找到该用户的所有信息
                for (int i = 0; i < allUsr_infoobject.length(); i++) {// 查询所有用户的包比拿出来比较
                    JSONObject needupdateobject = allUsr_infoobject.getJSONObject(i);
                    // getString throws when a record has no passport or game_name. The catch then
                    // returns the input array unchanged.
                    String updatepassport = needupdateobject.getString("passport");
                    String apkname = needupdateobject.getString("game_name");
                    if (passport.equals(updatepassport)) {
                        updateuser.put(needupdateobject);
                        updateuserpkname.put(apkname);
                    }else {
                        olduser.put(needupdateobject);
                    }
                }
                String pknamestr = updateuserpkname.toString();
                if(pknamestr == null || pknamestr.length() == 0){
                	return allUsr_infoobject;
                }
                // The package name is matched with its quotes against the serialized array. That
                // makes it a whole-element match: "p3" does not hit "p30".
                if(pknamestr.contains(JSONObject.quote(apppkname))){
                    JSONArray tempupdateuser = new JSONArray();
                	for(int i = 0;i<updateuser.length();i++){
                        // 遍历找到要更新的包比
                        JSONObject needupdateobject = updateuser.getJSONObject(i);
                        String updatepassport = needupdateobject.getString("passport");
                        String apkname = needupdateobject.getString("game_name");
                		if (passport.equals(updatepassport)) {
                            if(apppkname.equals(apkname)){
                                // Only time, uid and mutk are refreshed. isofficial keeps its
                                // stored value.
                                needupdateobject.put("time", account.getTime());
                                needupdateobject.put("uid", account.getUid());
                                needupdateobject.put("mutk", account.getMutk());
                                KSLog.debug("FileAdapter", "update same pkname:get time:"+ account.getTime());
                            }
                		}
                        tempupdateuser.put(needupdateobject);
                	}
                    // updateuser has at least one element here because the contains check passed,
                    // so this always swaps in the rebuilt copy.
                    if (tempupdateuser.length()>0){
                        updateuser = tempupdateuser;
                    }
                }else {
                    // 插入新的包比记录
                    JSONObject insertobject = new JSONObject();
                    insertobject.put("passport", account.getPassport());
                    insertobject.put("game_name", apppkname);
                    insertobject.put("time", account.getTime());
                    KSLog.debug("FileAdapter", "new pkname:get time:"+ account.getTime());
                    insertobject.put("uid", account.getUid());
                    insertobject.put("mutk", account.getMutk());
                    insertobject.put("isofficial", account.isIsofficial());

                    updateuser.put(insertobject);
                }
                // 把其他用户的信息追加回去
                if(olduser.length()>0) {
                    for (int i = 0; i < olduser.length(); i++) {
                        JSONObject needupdateobject = olduser.getJSONObject(i);
                        updateuser.put(needupdateobject);
                    }
                    return updateuser;
                }else {
                    return updateuser;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return allUsr_infoobject;
        }
        return allUsr_infoobject;
    }

    /**
     * 按用户名删除账号后保存文件
     */
    public void DelAccountToFile(String passport, String pkname, ArrayList<Account> accountlist) {

        // Removes every entry with this passport, whatever its package. This changes the caller's
        // list in place, and the remaining list then replaces the file. A null passport removes
        // nothing.
        Iterator<Account> iterator = accountlist.iterator();
        while (iterator.hasNext()) {
            Account account = iterator.next();
            account.getPackagename();
            String user = account.getPassport();
            if (user != null && user.equals(passport)) {
                iterator.remove();
            }
        }

        saveAccountListToFile(accountlist);
    }

    /**
     * 多条账号保存到文件接口
     */
    public boolean saveAccountListToFile(ArrayList<Account> accountList) {
        // Rebuilds the file from scratch. A null or empty list writes "{}", and null entries are
        // skipped. Records keep the list order, while "usr" holds each passport once.
        BufferedWriter bw;
        try {
            JSONObject usr_obj = new JSONObject();
            if (accountList != null && accountList.size() > 0) {

                ArrayList<String> usrLst = new ArrayList<String>();
                JSONArray infoobject = new JSONArray();

                for (Account account : accountList) {
                    if (account != null) {
                        usrLst.add(account.getPassport());
                        JSONObject object = new JSONObject();
                        object.put("game_name", account.getPackagename());
                        object.put("time", account.getTime());
                        object.put("uid", account.getUid());
                        object.put("mutk", account.getMutk());
                        object.put("isofficial", account.isIsofficial());
                        object.put("passport", account.getPassport());
                        infoobject.put(object);
                    }
                }

                usr_obj.put("info", infoobject);
                if(usrLst.size()>0){
                    // Passing the names through a HashSet removes duplicates, but the stored order
                    // of "usr" then follows the set's iteration and not the list.
                    HashSet<String> h = new HashSet<String>(usrLst);
                    usrLst.clear();
                    usrLst.addAll(h);
                }
                usr_obj.put("usr", new JSONArray(usrLst)); //只保存用户名信息
            }

            if (writer == null) {
                return false;
            }

            bw = new BufferedWriter(writer);
            bw.write(usr_obj.toString());
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    
    
    /**
     * 返回所有账号信息，如果获取手机启动游戏比名失败，就把该用户的信息列出来
     */
    public ArrayList<Account> getAllLocalUsrInfo(JSONObject data) {

        ArrayList<Account> accountlist = null;
        try {

            if (data != null) {
                JSONArray array = data.optJSONArray("info");
                if (array != null && array.length() > 0) {
                    accountlist = new ArrayList<Account>();
                	//1先读出应用列表
                	ConcurrentHashMap<String, String> appHashMap = new ConcurrentHashMap<String,String>();
                	// Fills appHashMap once, before the loop, so every record is checked against
                	// the same snapshot.
                	SystemUtils.getListAppInfo(appHashMap,mContext);
                	
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Account account = new Account();
                        String gamename = object.optString("game_name");
                        account.setPackagename(gamename);//还是先保存旧的游戏表名
                        account.setPassport(object.optString("passport"));
                        account.setUid(object.optString("uid"));
                        account.setIsofficial(object.optBoolean("isofficial"));
                        account.setTime(object.optLong("time"));
                        account.setMutk(object.optString("mutk"));
                        // Each name that checkapkName() returns for this record yields its own
                        // Account. When it returns none, the record is kept under its stored
                        // game_name.
                        JSONArray samenameApp = SystemUtils.checkapkName(gamename, appHashMap);
                    	if(samenameApp.length() > 0) {
							for(int j = 0 ; j < samenameApp.length(); j++) {
								String pkname = (String) samenameApp.get(j);
								// Each package gets its own copy of the record.
								Account copy = account.clone();
								copy.setPackagename(pkname);
	                            accountlist.add(copy);
							}
                    	}else {
                            accountlist.add(account);
                    	}
                    }
                    return accountlist;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return accountlist;
    }

    @Override
    protected synchronized FileWriter getFileWriter() {
        try {
            if (data_path != null) {
                writer = new FileWriter(data_path);
                return writer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return super.getFileWriter();
    }

    @Override
    protected synchronized FileReader getFileReader(int action) {
        try {
            if (data_path != null) {
                reader = new FileReader(data_path);
                return reader;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return super.getFileReader(action);
    }

}
