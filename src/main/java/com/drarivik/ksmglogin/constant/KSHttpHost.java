package com.drarivik.ksmglogin.constant;

/**
 * 
 * <p>Description  :	服务端网络请求地址信息</p>
 */
public class KSHttpHost {

    //登录
    public static final String URL_LOGIN = "http://m.game.example/login2?";
    //验证绑定手机
    public static final String URL_CHENKBIND = "http://m.game.example/bind?";
    //注册
    public static final String URL_SIGNIN = "http://m.game.example/reg2?";
    //生成帐号
    public static final String URL_GENERATE = "http://m.game.example/user/genacc?";    
    //充值
    public static final String URL_PAY = "http://m.game.example/assistant/v2/index.html?";
    //论坛
    public static final String URL_FORUM = "http://m.game.example/bbs/game?";    
    //设置绑定手机
    public static final String URL_BIND = "http://m.game.example/user/bind2";
    //查询通行证是否可用
    public static final String URL_CHECK_PASSPORT = "http://m.game.example/user/check_passport?";    
    // 手机注册重新检测接口
    public static final String URL_RECHECK_PHONE_REG = "http://m.game.example/sms/getmobile?";
    // 手机注册信息接口
    public static final String URL_GET_PHONE_REG_INFO = "http://m.game.example/config?";
    //bbs http接口验证地址
    public static final String URL_TO_BBS = "http://bbs.forum.example/";
    
}
