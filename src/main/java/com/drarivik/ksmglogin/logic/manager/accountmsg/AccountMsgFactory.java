/*
 * Builds an account request message by wrapping the view ID, action ID and data map in a new
 * AccountMsg.
 */
package com.drarivik.ksmglogin.logic.manager.accountmsg;

import java.util.HashMap;

import com.drarivik.ksmglogin.logic.IAccountMsg;

/**
 * 按界面ID和请求ID生成帐号请求消息
 */
public class AccountMsgFactory {

	public static IAccountMsg createAccountMsg(int viewId, int actionId, HashMap<String, Object> data) {
		return new AccountMsg(viewId, actionId, data);
	}
}
