/*
 * Base for account requests: keeps the view id, action id and send data given at construction and
 * supplies default answers for every request hook (null for URL, result and body, false for the
 * cache and report flags, 0 for the request method and 1 for the content type), so subclasses
 * override only what their requests need.
 */
package com.drarivik.ksmglogin.logic.manager.accountmsg;

import com.drarivik.ksmglogin.logic.IAccountMsg;

import java.util.HashMap;

/**
 * 帐号信息基类
 *
 */
public abstract class AbstractAccountMsg implements IAccountMsg
{
    protected static final String regex = "http";

    
    protected int mViewId = 0;

    
    protected int mActionId = 0;

    
    protected HashMap<String, Object> mSendData = null;

    /**
     * The map is stored by reference, so later changes made by the caller show up in the request
     * built from it.
     */
    public AbstractAccountMsg(int viewId, int actionId, HashMap<String, Object> mData)
    {
        mViewId = viewId;
        mActionId = actionId;
        mSendData = mData;
    }

    public int getViewId()
    {
        return mViewId;
    }

    public int getActionId()
    {
        return mActionId;
    }

    public HashMap<String, Object> getSendData()
    {
        return mSendData;
    }

    public String getUrl()
    {
        return null;
    }
    
    public Object handleData(String result)
    {
        return null;
    }
    
    public String getBody()
    {
        return null;
    }
    
    public boolean getIsUseCache()
    {
        return false;
    }
    
    public boolean getIsReportData()
    {
        return false;
    }
    
    public int getRequestMethod()
    {
        return 0;
    }

    public int getContentType()
    {
        return 1;
    }
}
