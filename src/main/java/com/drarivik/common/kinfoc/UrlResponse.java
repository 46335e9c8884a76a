package com.drarivik.common.kinfoc;

public class UrlResponse {
	private long mResponseTime;
    private String mResponeMessage;
    private int mUrlType;

    /**
     * The type is fixed here from the url and never recomputed.
     */
    public UrlResponse(long responseTime, String responseMessage, String url) {
        this.mResponseTime = responseTime;
        this.mResponeMessage = responseMessage;
        this.mUrlType = getUrlType(url);
    }

    /**
     * get respone time value.
     * 
     * @return time value.
     */
    public long getResponseTime() {
        return mResponseTime;
    }

    /**
     * get response message.
     * 
     * @return response message.
     */
    public String getResponeMessage() {
        return mResponeMessage;
    }

    /**
     * get url type value.
     * 
     * @param url url name.
     * @return type value.
     */
    public static int getUrlType(final String url) {
        // The url is not inspected, so every UrlResponse gets type 1.
        return 1;
    }

    /**
     * get url type value.
     * 
     * @return value type.
     */
    public int getUrlType() {
        return mUrlType;
    }
}
