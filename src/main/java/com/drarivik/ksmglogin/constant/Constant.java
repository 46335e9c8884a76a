/*
 * Central table of constants for a game login SDK: the log tag and version numbers, key names for
 * request parameters, stored account records and server replies, status and message codes, view
 * and event ids, and the login state of the current session. Everything is static, and callers
 * read it through the class name. Many values repeat across groups, so a number or key only has a
 * meaning once its group is known. The non-final fields, such as the session fields and
 * read_state, act as shared state across the whole process, and no synchronization is shown for
 * them.
 */
package com.drarivik.ksmglogin.constant;

public class Constant {
    
    //Log tag
    public static String TAG = "ks"; 
    
    /**
     * CRASH_VERSION is not final, so any code can reassign it at runtime, and every later reader
     * then sees the new value.
     */
    public static int CRASH_VERSION = 2;
    
    //sdk版本号
    public static int GAME_SDK_VERSION = 2010006;
    
    /**
     * Static initializers run in textual order, so this field copies GAME_SDK_VERSION once during
     * class initialization and holds 2010006. Both fields are non-final, and a later assignment to
     * GAME_SDK_VERSION leaves this copy at 2010006.
     */
    public static int GAME_SDK_INFOC_VERSION = GAME_SDK_VERSION;
    
    //存储信息文件名称
    public static final String DATA_NAME = "data.ksmg"; 
    
    /**
     * These action codes are plain non-final ints rather than compile-time constants, so they
     * cannot be used as case labels in a switch statement; callers must compare them with if tests
     * instead.
     */
    public static int ACTION_QUICK_LOGIN = 1;
    public static int ACTION_LOGIN = 2;
    public static int ACTION_NETWORK_ERROR = 3;
    
    /**
     * The string actions are also non-final; compare them with equals, because a reassigned value
     * is a different String object from any literal it is compared against.
     */
    public static String ACTION_ACCOUNT_DETAIL = "account_detail";
    
    public static String ACTION_ENTER_GAME = "enter_game";
    
    public static String ACTION_SAVE_AND_ENTER_GAME = "save_enter_game";
    
    public static String ACTION_PAY_WEB = "action_pay_web";
            
    
    /**
     * The account-record field names below partly share literals with other groups: "mutk" appears
     * again as VALUE_UTK, JSON_UTK and SERVER_UTK, and "uid" in four places. Because each group
     * has its own constant, one group's key can change without touching the others.
     */
    public static final String FIELD_USRNAME = "usrname";
    
    public static final String FIELD_USRPSW = "psw";
    
    public static final String FIELD_USRUTK = "mutk";
    
    public static final String FIELD_USRKEY = "user_key";
    
    public static final String FIELD_UID = "uid";
    
    //模块消息标记
    public static final int MSG_LOGIN = 0x0;
    
    /**
     * The module message values 0x0 to 0x4 do not overlap the timeout message values 0x0a to 0x0f,
     * so a receiver can still tell the two sets apart if both arrive on the same channel.
     */
    public static final int MSG_QUICK_LOGIN = 0x1;
    
    public static final int MSG_SIGN_IN = 0x2;
    
    public static final int MSG_ENTER_GAME = 0x3;
    
    public static final int MSG_MODIFY_PSW = 0x4;
       
    //定义登录超时消息
    public static final int MSG_LOGIN_TIMEOUT = 0x0a;
    //定义注册超时消息
    public static final int MSG_REGISTER_TIMEOUT = 0x0b;
    //重新设置绑定手机超时消息
    public static final int MSG_BINDING_TIMEOUT = 0x0c;
    //重新生成账号超时消息
    public static final int MSG_GENERATE_TIMEOUT = 0x0d;
    //手机注册快速登录信息刷新时间
    public static final int MSG_PHONE_REG_COUNT_DOWN = 0x0e;
    // 手机注册重新检测延时
    public static final int MSG_RECHECK_PHONE_REG_TIME_OUT = 0x0f;   
    //消息超时时间
    public static final int MSG_TIMEOUT_TIME = 10000;   
    
    //发送服务器的字段
    //通行证
    public static final String VALUE_PASSPORT = "passport";
    /**
     * Request parameters use "password", while stored history records use JSON_PSW, "psw", so code
     * that moves a password between a record and a request has to switch keys.
     */
    public static final String VALUE_PASSWORD = "password";
    public static final String VALUE_OLD_PASSPORT = "oldpassport";
    //猎豹通行证
    public static final String VALUE_UTK = "mutk";
    //用户id
    public static final String VALUE_UID = "uid";
    //设备唯一标识
    public static final String VALUE_IMEI = "imei";
    //时间点
    public static final String VALUE_TIME = "time";   
    //签名
    public static final String VALUE_SIGN = "sign";   
    //手机绑定类型
    public static final String VALUE_BIND_TYPE = "type";   
    //合作商ID
    public static final String VALUE_SUPPLIERID = "supplier_id";   
    //支付时附加参数，返回服务器原样返回 
    public static final String VALUE_CPPARAM = "cpparam";
    //充值金额
    public static final String VALUE_MONEY = "money";
    //游戏ID
    public static final String VALUE_GID = "gid";    
    //子游戏ID
    public static final String VALUE_SID = "sid";    
    //渠道ID
    public static final String VALUE_HID = "hid";    
    //区服ID
    public static final String VALUE_RID = "rid";   
    //游戏内角色名
    public static final String VALUE_SNAME = "sname";   
    //是否为官方帐号登录
    public static final String VALUE_ISOFFICIAL = "isofficial";   
    //能否修改密码
    public static final String VALUE_IS_MODIFY_PWD = "ispwd";
    //游戏版本号
    public static final String VALUE_VERSION_CODE = "version_code";   
    //游戏版本名称
    public static final String VALUE_VERSION = "version";
    //SIM卡IMSI
    public static final String VALUE_IMESI = "imsi";   
    //应用宝Key，联运渠道Key，猎豹渠道key 
    public static final String VALUE_KEY = "key";
    
        
    //json数组键值
    //历史记录
    public static final String JSON_USR = "usr";
    /**
     * Keys of the stored history record; JSON_USE_TIME, "time", has the same literal as the
     * request key VALUE_TIME.
     */
    public static final String JSON_INFO = "info";
    public static final String JSON_PSW = "psw";
    public static final String JSON_UTK = "mutk";
    public static final String JSON_UID = "uid";
    public static final String JSON_GAME_NAME = "game_name";
    public static final String JSON_USE_TIME = "time";
    public static final String JSON_USER_OFFICIAL = "isofficial";
    public static final String JSON_PASSPORT = "passport";

    //服务器返回的json字段
    public static final String SERVER_CODE = "code";
    /**
     * Keys read from a server reply; SERVER_PSW, "password", is the same literal as the request
     * key VALUE_PASSWORD, while SERVER_BINDPHONE reads the bound phone from "mobile".
     */
    public static final String SERVER_MSG = "msg";
    public static final String SERVER_DATA = "data";
    public static final String SERVER_PASSPORT = "passport";
    public static final String SERVER_PSW = "password";
    public static final String SERVER_UTK = "mutk";
    public static final String SERVER_UID = "uid";
    public static final String SERVER_BINDPHONE = "mobile";
    public static final String SERVER_HID = "hid";
    public static final String SERVER_GUID = "guid";
    public static final String SERVER_CONFIG = "signout_config" ;
    public static final String SERVER_BIND_STATUS = "bind_status"; 
    public static final String SERVER_BIND_PHONE_STATUS = "bind_mb";
    
    //返回状态码
    public static final int STATE_SUCCESS = 0x1;
    /**
     * In the reply status codes, a positive value marks success or a not-logged-in state and a
     * negative value marks an error. The error codes run without gaps from -0x1 to -0x14, which is
     * -1 to -20, and continue at -21 in the app-market group further down.
     */
    public static final int STATE_UN_LOGIN = 0x2;
    public static final int STATE_ERR_PARAM = -0x1;
    public static final int STATE_ERR_USR_EXIST = -0x2;
    public static final int STATE_ERR_INTENAL = -0x3;
    public static final int STATE_ERR_USRNAME = -0x4;
    public static final int STATE_ERR_PIN = -0x5;
    public static final int STATE_ERR_UID_NOT_EXIST = -0x6;
    public static final int STATE_ERR_SIGN_CHECKOUT = -0x7;
    public static final int STATE_ERR_PSW = -0x8;
    public static final int STATE_ERR_ACCOUNT_NOT_EXIST = -0x9;
    public static final int STATE_ERR_PSW_OVER_TIME = -0xa;
    public static final int STATE_ERR_GENERATE_FAIL = -0xb;
    public static final int STATE_ERR_SUPPLIERID = -0xc;
    public static final int STATE_ERR_GENERATE_OVER_TIME = -0xd;
    public static final int STATE_ERR_UTK_WRONG = -0xe;
    public static final int STATE_CANCEL = -0xf;
    public static final int STATE_ERR_UID_UTK = -0x10;
    public static final int STATE_ERR_TIMEOUT = -0x11;
    public static final int STATE_ERR_SMS_USERINFO_TIMEOUT = -0x12;
    public static final int STATE_ERR_GETSMS = -0x13;
    public static final int STATE_ERR_APPSOURCE_FILEREAD = -0x14;
    
    /**
     * 手机文件访问返回值
     */
    public static final int STATE_SH_SUCCESS = 0x1;
    /**
     * The phone-file access codes reuse 1, 2, -1, -2 and -3, the same numbers as STATE_SUCCESS,
     * STATE_UN_LOGIN, STATE_ERR_PARAM, STATE_ERR_USR_EXIST and STATE_ERR_INTENAL. A result
     * therefore has to be read against the group its producer returns.
     */
    public static final int STATE_SH_ENABLE = 0x2;
    public static final int STATE_ERR_SH_PERMIT = -0x1;
    public static final int STATE_ERR_SH_FILE = -0x2;
    public static final int STATE_ERR_SH_IO = -0x3;
    
    //退出界面显示控制    
    public static final int STATE_LOGOUT_SHOW = 1;
    /**
     * The logout-screen display states take the values 1 to 7; STATE_ACCOUNT_LIST below is also 3,
     * the same value as STATE_LEFT_DEFAULT.
     */
    public static final int STATE_LOGOUT_CLOSE = 2;
    public static final int STATE_LEFT_DEFAULT = 3;
    public static final int STATE_LEFT_CLOUD = 4;
    public static final int STATE_RIGHT_DEFAULT = 5;
    public static final int STATE_BANNER_DEFAULT = 6;
    public static final int STATE_BANNER_CLOUD = 7;
    
    //应用市场错误码
    public static final int STATE_ERR_APPSOURCE_TO_JSON = -21;
    /**
     * The sequence continues past STATE_ERR_APPSOURCE_FILEREAD (-0x14, which is -20) with -21 and
     * -22, so these codes stay distinct from the reply status codes.
     */
    public static final int STATE_ERR_APPSOURCE_NOFOUND = -22;
    
    //切换账号界面
    public static final int STATE_ACCOUNT_LIST = 3;
    
    //account name
    public static String PASSPORT = "";
    //通行证
    public static String UTK = "";
    //用户id
    public static String UID = "";
    /**
     * The session fields start as empty strings, false or 1 and are reassigned at runtime. Any
     * reader sees whatever value was written last, anywhere in the process.
     */
    public static String GUID = "";
    //绑定的手机 
    public static String BIND_PHONE = "";
    //渠道ID
    public static String HID = "";
    //绑定手机返回码,1为已绑定，2为修改绑定
    public static int BIND_PHONE_CODE = 1;
    //游戏号
    public static String GID = "";
    //密码
    public static String PASSWORD = "";
    //是否为官方帐号
    public static boolean ISOFFICIAL = false;
    //客服电话
    public static String SERVICE_TEL = "400-000-0000";
    //忘记密码链接
    public static String SERVICE_WEB = "http://account.example/forget"; 
    
 
    // 请求码
    public static final int REQUEST_CODE = 100;
    
    /**
     * read_state starts at 0, and root_str has no initializer, so it stays null until something
     * assigns it.
     */
    public static int read_state = 0;
    public static String root_str;
    
    public static final String UNBOUND_LOGIN_TIME = "_login_time";
    
    //模块对应界面控件id唯一标识,采用(模块id/界面id/控件id)唯一标识
    //登录界面
    public static final int VIEW_PAGE_QUICK_LOGIN_ID = 2000;
    /**
     * The ids follow the scheme noted above. A page, window or dialog takes a multiple of five or
     * ten (2000s for login, 2500s for the floating window), and each of its controls adds 1 to 6
     * to that id. For example, 2011 to 2013 are the controls of page 2010.
     */
    public static final int VIEW_PAGE_LOGIN_ID = 2010;
    public static final int VIEW_PAGE_REGISTER_ID = 2020;
    public static final int VIEW_WINDOW_SWITCH_NORMAL_ID = 2030;
    public static final int VIEW_WINDOW_SWITCH_BINDING_ID = 2035;
    public static final int VIEW_DIALOG_SWITCH_BINDING_ALERT_ID = 2040; 
    public static final int VIEW_PAGE_COPYRIGHT_ID = 2050;
    //浮点界面
    public static final int VIEW_WINDOW_LOGO_ID = 2500;
    public static final int VIEW_WINDOW_MENU_ID = 2510;
    public static final int VIEW_DIALOG_CLOSEWINDOW_ID = 2520;
    public static final int VIEW_DIALOG_CLICKACCOUNT_BINDING_ID = 2530;
    public static final int VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID = 2550;
    /**
     * 2554 is a dialog id of its own, but it falls in the 2550 block, directly after the controls
     * 2551 to 2553 of VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_ID.
     */
    public static final int VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_NOBINDING_ID = 2554;
    public static final int VIEW_PAGE_BINDING_ID = 2540;
    public static final int VIEW_PAGE_PAY_BINDING_ID = 2560;
    public static final int VIEW_WINDOW_LOGO_TIPS_ID = 2570;
    //按钮    
    public static final int VIEW_PAGE_QUICKLOGIN_BTN_ID = 2001;
    /**
     * Each button id is its page id plus a small offset: 2001 and 2002 belong to 2000, 2036 to
     * 2035, and 2041 to 2040.
     */
    public static final int VIEW_PAGE_OTHERLOGIN_BTN_ID = 2002;
    public static final int VIEW_PAGE_LOGIN_USEPASSPORT_BTN_ID = 2011;
    public static final int VIEW_PAGE_LOGIN_QUICKLOGIN_BTN_ID = 2012;
    public static final int VIEW_PAGE_LOGIN_FORGETPASSWORD_BTN_ID = 2013;
    public static final int VIEW_PAGE_REGISTER_QUICKREGISTER_BTN_ID = 2021;
    public static final int VIEW_PAGE_REGISTER_SERVICE_BTN_ID = 2022;
    public static final int VIEW_PAGE_REGISTER_SHOWPASSWORD_BTN_ID = 2023;
    public static final int VIEW_PAGE_SWITCH_NORMALBTN_ID = 2031;
    public static final int VIEW_PAGE_SWITCH_BINDINGBTN_ID = 2036;
    public static final int VIEW_DIALOG_SWITCH_BINDING_ALERT_BTN_ID = 2041; 
    public static final int VIEW_PAGE_COPYRIGHT_BTN_ID = 2051;    
        
    //悬浮窗
    public static final int VIEW_WINDOW_LOGO_BTN_ID = 2501;
    /**
     * The floating-window controls follow the same offsets: 2511 to 2515 belong to menu 2510, 2521
     * and 2522 to dialog 2520, and 2571 to tips window 2570.
     */
    public static final int VIEW_WINDOW_MENU_BINDINGACCOUNT_ID = 2511;
    public static final int VIEW_WINDOW_MENU_ACCOUNT_ID = 2512;
    public static final int VIEW_WINDOW_MENU_FORUM_ID = 2513;
    public static final int VIEW_WINDOW_MENU_SERVICE_ID = 2514;
    public static final int VIEW_WINDOW_MENU_HIDEICON_ID = 2515;
    public static final int VIEW_DIALOG_CLOSEWINDOW_CONFIRM_BTN_ID = 2521;
    public static final int VIEW_DIALOG_CLOSEWINDOW_CANCEL_BTN_ID = 2522;
    public static final int VIEW_DIALOG_CLICKACCOUNT_QUICKBINDING_BTN_ID = 2531;
    public static final int VIEW_DIALOG_CLICKACCOUNT_RETURN_BTN_ID = 2532;
    public static final int VIEW_PAGE_BINDING_SHOWPASSWORD_ID = 2541;
    public static final int VIEW_PAGE_BINDING_SERVICE_ID = 2542;
    public static final int VIEW_PAGE_BINDING_REGISTERANDBIND_ID = 2543;
    public static final int VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_EIDTPASS_BTN_ID = 2551;
    public static final int VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_RETURN_BTN_ID = 2552;    
    public static final int VIEW_DIALOG_CLICKACCOUNT_ACCOUNT_BINDING_BTN_ID = 2553;
    public static final int VIEW_PAGE_PAY_BINDING_BTN_ID = 2561;
    public static final int VIEW_PAGE_PAY_BINDING_RETURNBTN_ID = 2562;
    public static final int VIEW_WINDOW_LOGO_TIPS_BTN_ID = 2571;    
    
    //其他    
    public static final int SDK_INIT_ID = 3000;
        
    //授权id
    public static final int REQUEST_LOGIN_ID = 0x1;
    /**
     * The authorization request ids 1 to 4 share their numbers with the module message and status
     * groups, so they only mean something together with the request they belong to.
     */
    public static final int REQUEST_REGISTER_ID = 0x2;
    public static final int REQUEST_GENCC_ID = 0x3;
    public static final int REQUEST_BIND_ID = 0x4;  
    
    //事件id，游戏初始化启动
    public static final int SDK_INIT_ACTIVEID = 0x00;
    //自动登录
    public static final int AUTO_LOGIN_ACTIVEID = 0x01;
    //手动登录
    public static final int MANUAL_LOGIN_ACTIVEID = 0x02;
    //快速登录（热点登录）
    public static final int QUICK_LOGIN_ACTIVEID = 0x03;
    //手动注册
    public static final int MANUAL_REGISTER_ACTIVEID = 0x04;
    //电话绑定
    public static final int BINDING_PHONE_ACTIVEID = 0x05;
    //弹出菜单和帐号界面
    public static final int SHOW_WINDOWS_ACTIVEID = 0x06;  
    //充值
    public static final int PAY_MONEY_ACTIVEID = 0x07;
    //用户切换
    public static final int SWITCH_LOGIN_ACTIVEID = 0x08;
    //手机注册弹出框
    public static final int PHONE_REG_ACTIVEID = 0x09;
    //问题反馈应用市场读取任务
    public static final int PHONE_APPSOURCE_READ_ACTIVEID = 10;    
    //截图事件
    public static final int SCREEN_SHOT_ACTIVEID = 11;        
    //登出界面展示
    public static final int LOGOUT_ACTIVEID = 12;
        
    //事件路径    
    public static final int AUTO_LOGIN_PATHID = 0x01;    
    /**
     * The path ids 0x01 to 0x04 carry the same numbers as AUTO_LOGIN_ACTIVEID,
     * MANUAL_LOGIN_ACTIVEID, QUICK_LOGIN_ACTIVEID and MANUAL_REGISTER_ACTIVEID. The path ids 0x05
     * to 0x09 have no event of matching name at those numbers.
     */
    public static final int MANUAL_LOGIN_PATHID = 0x02;    
    public static final int QUICK_LOGIN_PATHID = 0x03;
    public static final int MANUAL_REGISTER_PATHID = 0x04;    
    public static final int CHOICE_OTHERUSER_LOGIN_PATHID = 0x05;    
    public static final int CONFIRM_REGISTERBTN_PATHID = 0x06;    
    public static final int BINDING_PHONE_TIPS_PATHID = 0x07;    
    public static final int BINDING_PHONE_BTN_PATHID = 0x08;    
    public static final int PAYED_BINDING_PHONE_TIPS_PATHID = 0x09;    
    
    // 支付宝插件文件名 
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_msp.apk";    
    
    // 快速登录帐号
    public static String EXTRA_ACCOUNT = "extra_account";    
   
}
