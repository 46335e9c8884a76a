/*
 * Adapts one IAccountMsg to HttpManager by storing the message and answering each request-building
 * hook from it. While no message is stored, the hooks return fixed defaults. AccountHttpManager
 * creates a new instance for each request it sends.
 */
package com.drarivik.ksmglogin.logic.manager;

import com.drarivik.ksmglogin.framework.net.HttpManager;
import com.drarivik.ksmglogin.framework.net.HttpNetListener;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.logic.IAccountMsg;

public class SDKHttpService extends HttpManager{
	private IAccountMsg mAccountMsg = null;

	/**
	 * The message is stored before super.send so that the getters below answer from it when
	 * HttpManager builds the request.
	 */
	public void send(HttpNetListener httpListener, IAccountMsg accountReqMsg, int id) {
		this.mAccountMsg = accountReqMsg;
		super.send(httpListener, false, id, accountReqMsg.getSendData());
	}
	
	public Response sendSyn(IAccountMsg accountReqMsg, int id) {
		this.mAccountMsg = accountReqMsg;
		return super.sendSyn(false, id, accountReqMsg.getSendData());
	}
	
	@Override
	public String getUrl() {
		if(mAccountMsg != null) {
			return mAccountMsg.getUrl();
		}
		return null;
	}

	@Override
	public String getBody() {
		if(mAccountMsg != null) {
			return mAccountMsg.getBody();
		}
		return null;
	}

	@Override
	public int getContentType() {
		if(mAccountMsg != null) {
			return mAccountMsg.getContentType();
		}
		return 1;
	}

	@Override
	public int getRequestMethod() {
		if(mAccountMsg != null) {
			return mAccountMsg.getRequestMethod();
		}
		return 0;
	}
	
	@Override
	public Object handleData(Response response, boolean isSuccess) {
		if(!isSuccess) {
			return null;
		}
		String retString = response.getData();
		if (retString == null) {
			return null;
		}
		if(this.mAccountMsg != null) {
			return this.mAccountMsg.handleData(retString);
		}
		return null;
	}

	@Override
	public int getConnectTimeoutTime() {
		// 30 * 1000 = 30000, the same value used for the read timeout.
		return 30 * 1000;
	}

	@Override
	public int getReadDataTimeoutTime() {
		return 30 * 1000;
	}

	@Override
	public boolean getIsUseCache() {
		if (mAccountMsg != null) {
			return mAccountMsg.getIsUseCache();
		}
		return false;
	}

	@Override
	public boolean getIsReportData() {
		if(mAccountMsg != null) {
			return mAccountMsg.getIsReportData();
		}
		return false;
	}
}
