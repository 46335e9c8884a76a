/*
 * Turns account actions into HTTP request URLs and parses the server's JSON replies into
 * string-keyed maps. The action id given at construction selects the branch in both getUrl and
 * handleData, so a caller builds the URL from the send data, performs the request, then passes the
 * response text back to handleData on the same object. Nearly every parsed map carries the reply's
 * "code" under "statecode", which is 0 when absent. A successful login also has side effects: it
 * persists the account and overwrites the static session fields in Constant.
 */
package com.drarivik.ksmglogin.logic.manager.accountmsg;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录帐号信息
 * 
 */
public class AccountMsg extends AbstractAccountMsg
{

    private static final String TAG = "AccountMsg";

    /**
     * @param viewId
     * @param actionId
     * @param mData
     */
    public AccountMsg(int viewId, int actionId, HashMap<String, Object> mData)
    {
        super(viewId, actionId, mData);
    }

    /**
     * Each case appends the send data, formatted by SystemUtils.formatData, after a fixed
     * endpoint. REGISTER_ACCOUNT and BINDING_ACCOUNT share one endpoint, and ids without a case,
     * such as CHECK_ACCOUNT, get null.
     */
    @Override
    public String getUrl() {
        HashMap<String, Object> msenddata = getSendData();
        StringBuilder url = new StringBuilder();

        switch (super.getActionId()) {
        case AccountMsgActionId.Login:// 登录
            url.append("http://api.example/login2?");
            url.append(SystemUtils.formatData(msenddata));
            return url.toString();
        case AccountMsgActionId.GENERATE_ACCOUNT:// 生成一个自动注册帐号
            url.append("http://api.example/user/genacc?");
            url.append(SystemUtils.formatData(msenddata));
            return url.toString();
            
        case AccountMsgActionId.REGISTER_ACCOUNT:
            url.append("http://api.example/reg2?");
            url.append(SystemUtils.formatData(msenddata));
            return url.toString();
        case AccountMsgActionId.CHECK_PHONE_BIND:
            url.append("http://api.example/bind?");
            url.append(SystemUtils.formatData(msenddata));
            return url.toString();
        
        case AccountMsgActionId.BINDING_ACCOUNT:
            url.append("http://api.example/reg2?");
          url.append(SystemUtils.formatData(msenddata));
          return url.toString();
        
        case AccountMsgActionId.CHECK_REG_PASSPORT:
        	// Only the "checkuser" entry is sent here, URL-encoded with the platform default
        	// charset, and any other send data is ignored. A missing key yields "passport=" with
        	// an empty value.
        	url.append("http://api.example/user/check_passport?");
        	String passport="";
        	if(msenddata.containsKey("checkuser"))
        		passport = URLEncoder.encode((String) msenddata.get("checkuser"));
        	url.append("passport=" + passport);
          return url.toString();
        case AccountMsgActionId.RE_CHECK_PHONE_REG:
        	url.append("http://api.example/sms/getmobile?");
            url.append(SystemUtils.formatData(msenddata));
        	return url.toString();
        case AccountMsgActionId.GET_PHONE_REG_INFO:
        	url.append("http://api.example/config?");
        	url.append(SystemUtils.formatData(msenddata));
        	return url.toString();
        default:
            return null;
        }
    }

    /**
     * Returns null for ids without a case, and also when the text isn't valid JSON, because the
     * catch blocks only print the stack trace and leave objectrt null. Only JSONException is
     * caught, so other runtime failures reach the caller.
     */
    public Object handleData(String result) {

        // 返回数据处理结果
        Object objectrt = null;

        switch (super.getActionId()) {
        case AccountMsgActionId.Login:// 登录
        {
            try {
                JSONObject json = new JSONObject(result);
                if (null == json) {
                    return null;
                }

                int statecode = json.optInt("code");
                JSONObject data = json.optJSONObject("data");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("statecode", statecode);
                if (statecode == Constant.STATE_SUCCESS) {

                    // The time is stamped locally with the current millis rather than taken from
                    // the reply. The account is saved through SdkSharePreferences before it is put
                    // into the result map.
                    Account account=new Account();
                    account.setBind_status(data.optBoolean("bind_status"));
                    account.setGuid(data.optString("guid"));
                    account.setMutk(data.optString("mutk"));
                    account.setPassport(data.optString("passport"));
                    account.setUid(data.optString("uid"));
                    account.setTime(System.currentTimeMillis());
                    account.setPackagename(SystemUtils.getAppPackageName(KSGameSdkManager.getInstance().getInitContext()));
                    account.setBind_phone(data.optString("mobile"));
                    SdkSharePreferences.saveLoginData(account);
                    KSLog.debug(TAG, "passprot:"+account.getPassport()+" uid:"+account.getUid()+" appname:"+SystemUtils.getAppName(KSGameSdkManager.getInstance().getInitContext()));
                    map.put(Constant.EXTRA_ACCOUNT, account);

                    // These static fields hold the current session for the whole process. They are
                    // set only on a successful login, so a failed attempt leaves whatever values
                    // they held before.
                    Constant.PASSPORT = account.getPassport();
                    Constant.UTK = account.getMutk();
                    Constant.UID = account.getUid();
                    Constant.GUID = account.getGuid();
                    Constant.BIND_PHONE = account.getBind_phone();                    
                    Constant.HID = data.optString("hid");
 
                }
                // 获取绑定手机信息
                AccountFileLocalManager.getInstance().getBindingState();

                objectrt = map;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            break;

        case AccountMsgActionId.GENERATE_ACCOUNT:// 生成一个自动注册帐号
        {
            try {
                JSONObject json = new JSONObject(result);
                if (null == json) {
                    return null;
                }

                int statecode = json.optInt("code");
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject data = json.optJSONObject("data");
                // The Account is created up front but stored only when "data" is present and the
                // code is success. Otherwise the map holds just "statecode".
                Account accountinfo = new Account();
                if (null != data) {
                    if (statecode == Constant.STATE_SUCCESS) {

                        accountinfo.setMutk(data.optString("mutk"));
                        accountinfo.setUid(data.optString("uid"));
                        accountinfo.setPassport(data.optString("passport"));
                        accountinfo.setPassword(data.optString("password"));
                        // Only this branch copies a password from the reply and marks the account
                        // non-official. The register branch below marks it official and copies no
                        // password.
                        accountinfo.setIsofficial(false);// 此方式为自动注册

                        map.put(Constant.EXTRA_ACCOUNT, accountinfo);
                    }

                }
                map.put("statecode", statecode);

                objectrt = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
            break;
        // Registration and binding replies have the same shape, so both ids share one parser.
        case AccountMsgActionId.REGISTER_ACCOUNT:// 注册帐号
        case AccountMsgActionId.BINDING_ACCOUNT://注册帐号绑定
        {
            try {
                JSONObject json = new JSONObject(result);
                if (null == json) {
                    return null;
                }

                int statecode = json.optInt("code");

                JSONObject data = json.optJSONObject("data");

                HashMap<String, Object> map = new HashMap<String, Object>();

                if (null != data && statecode == Constant.STATE_SUCCESS) {
                    Account accountinfo = new Account();
                    accountinfo.setMutk(data.optString("mutk"));
                    accountinfo.setPassport(data.optString("passport"));
                    accountinfo.setGuid(data.optString("guid"));
                    accountinfo.setUid(data.optString("uid"));
                    accountinfo.setIsofficial(true);
                    map.put(Constant.EXTRA_ACCOUNT, accountinfo);
                }

                map.put("statecode", statecode);
                objectrt = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            break;
        case AccountMsgActionId.CHECK_PHONE_BIND:
        {
            try {            
                JSONObject json = new JSONObject(result);
                if (null == json) {
                    return null;
                }
                int bindstate = 0;
                int statecode = json.optInt("code");
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject data = json.optJSONObject("data");

                // When "data" is missing the map is returned empty, without even "statecode", so
                // callers must check for the key rather than assume it. "bind_mb" defaults to 0.
                if(null!=data){
                    bindstate=data.optInt("bind_mb");
                    map.put("bindstate", bindstate);
                    map.put("statecode", statecode);
                }

                objectrt = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        break;
        
        case AccountMsgActionId.CHECK_REG_PASSPORT:/*检查注册时候用户帐号是否存在*/
        {
          try
          {
				JSONObject json = new JSONObject(result);
				int statecode = json.optInt("code");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("statecode", statecode);
				JSONObject jsondata=json.optJSONObject("data");     
				// Returns null when "data" is missing, discarding the statecode already stored.
				// "errormsg" becomes an empty string if absent.
				if(null==jsondata) 
					return null;
				
				String msg = jsondata.optString("errormsg");
				map.put("errormsg", msg);				
				objectrt = map;
		    	
          } catch (JSONException e) {
				e.printStackTrace();
		     }
        }
        break;
        
        case AccountMsgActionId.RE_CHECK_PHONE_REG:
        {
          try
          {
			JSONObject json = new JSONObject(result);
			int statecode = json.optInt("code");
			String message = json.optString("msg");
			//手机注册信息
			JSONObject data = new JSONObject(json.optString("data"));
			if (null == data)
				return null;
		
			String mobile=data.optString("mobile");
			String password=data.optString("password");				
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("statecode", statecode);
			map.put("mobile", mobile);
			map.put("password", password);
			map.put("message", message);
			
			objectrt = map;
          } catch (JSONException e) {
			e.printStackTrace();
		      }
        }
        break;
        
        case AccountMsgActionId.GET_PHONE_REG_INFO:
        {
            try {

                JSONObject json = new JSONObject(result);

                int statecode = json.optInt("code");
                String message = json.optString("msg");
                // Same re-parse as above: without "data" the whole result is null. "msg" is read
                // from the top level, not from inside data.
                JSONObject data = new JSONObject(json.optString("data"));

                if (null == data)
                    return null;

                String sendnumber = data.optString("sendnumber");
                String receivenumber = data.optString("receivenumber");

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("statecode", statecode);
                map.put("sendnumber", sendnumber);
                map.put("receivenumber", receivenumber);
                map.put("message", message);
                // Kept without "signout_config" when the answer has no such section.
                objectrt = map;

                //退出时显示信息
                JSONObject signout_config = new JSONObject(data.optString("signout_config"));
                String banner_text=signout_config.optString("banner_text");
                String banner_img=signout_config.optString("banner_img");
                String banner_url=signout_config.optString("banner_url");
                int banner_type= signout_config.optInt("banner_type");

                String btn_text=signout_config.optString("btn_text");
                String btn_url=signout_config.optString("btn_url");
                int btn_type= signout_config.optInt("btn_type");

                HashMap<String, Object> signout_config_map = new HashMap<String, Object>();
                signout_config_map.put("banner_text", banner_text);
                signout_config_map.put("banner_img", banner_img);
                signout_config_map.put("banner_url", banner_url);
                signout_config_map.put("banner_type", banner_type);

                signout_config_map.put("btn_text", btn_text);
                signout_config_map.put("btn_url", btn_url);
                signout_config_map.put("btn_type", btn_type);

                // The nested map is attached only after every field has been read, so callers see
                // either all seven entries or no "signout_config" at all.
                map.put("signout_config",signout_config_map);

                objectrt = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        break;
        // CHECK_ACCOUNT lands here along with any unknown id.
        default:
            objectrt = null;
            break;
        }
        return objectrt;
    }

}
