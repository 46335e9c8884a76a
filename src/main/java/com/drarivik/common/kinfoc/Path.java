package com.drarivik.common.kinfoc;

import java.io.Serializable;

/**
 * One step of a MapPath. Instances are mutable and MapPath copies share them, so a setter here is
 * visible in every stack holding the instance.
 */
public class Path implements Serializable {
    private static final long serialVersionUID = 2317398663230070075L;
    private int mViewId;
    private int mActionId;
    private String mViewTitle;

    /**
     * constructor function.
     * 
     * @param btnTitle view title.
     * @param viewId view id.
     * @param actionId action id.
     */
    public Path(String btnTitle, int viewId, int actionId) {
        this.mViewTitle = btnTitle;
        this.mViewId = viewId;
        this.mActionId = actionId;
    }

    /**
     * set view id.
     * 
     * @param viewId value to set.
     */
    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    /**
     * set view title.
     * 
     * @param viewTitle title which will be set.
     */
    public void setViewTitle(String viewTitle) {
        mViewTitle = viewTitle;
    }

    /**
     * set actionid.
     * 
     * @param value value to set.
     */
    public void setActionId(int value) {
        mActionId = value;
    }

    /**
     * get view id.
     * 
     * @return view id.
     */
    public int getViewId() {
        return mViewId;
    }

    /**
     * get action id.
     * 
     * @return action id.
     */
    public int getActionId() {
        return mActionId;
    }

    /**
     * get view title.
     * 
     * @return view title.
     */
    public String getViewTitle() {
        return mViewTitle;
    }

    /**
     * get path.
     * 
     * @return path type (title|viewId|actionId).
     */
    public String getPath() {
        // Produces "title|viewId|actionId", e.g. "home", 3, 7 gives "home|3|7". A null title
        // becomes "null". MapPath.toMapPath parses this exact layout, so separator and field order
        // must stay in step with it.
        return mViewTitle + "|" + mViewId + "|" + mActionId;
    }
}
