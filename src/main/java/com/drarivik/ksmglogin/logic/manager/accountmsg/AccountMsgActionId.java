/*
 * Action ids that AccountMsg switches on. CHECK_ACCOUNT has no case in either switch there, so it
 * yields a null URL and a null parsed result.
 */
package com.drarivik.ksmglogin.logic.manager.accountmsg;

public class AccountMsgActionId {

    public static final int Login = 1;// 登录
    public static final int GENERATE_ACCOUNT = 2;// 生成一个自动注册帐号
    public static final int REGISTER_ACCOUNT = 3;// 注册帐号
    public static final int CHECK_ACCOUNT = 4;// 帐号状态认证
    public static final int BINDING_ACCOUNT = 5;// 注册帐号绑定
    public static final int CHECK_PHONE_BIND = 6;// 检查手机绑定状态
    public static final int CHECK_REG_PASSPORT = 7;// 检查注册用户名是否存在
    public static final int RE_CHECK_PHONE_REG = 8;//再次验证了手机服务
    public static final int GET_PHONE_REG_INFO = 9;//获取手机注册信息服务
}
