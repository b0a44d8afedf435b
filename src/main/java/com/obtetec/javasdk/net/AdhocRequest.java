/*
 * Describes one HTTP call as a mutable builder. create starts from GET, the default timeout and a
 * JSON content type, and each setter returns the same instance so calls can be chained. post
 * switches the method and stores the body. UrlConnectionLoader reads the getters when it opens the
 * connection and writes the body. result is a separate slot that callers set and read; the loader
 * never touches it.
 */
package com.obtetec.javasdk.net;

import com.alibaba.fastjson.JSONObject;
import com.obtetec.javasdk.Constants;

public class AdhocRequest {

    private JSONObject result = null;
    private String mUrl = null;
    private String mBody = null;
    private String mMethod = Constants.METHOD.GET;
    private int mTimeOutMillseconds = Constants.Default.TIMEOUT;
    private String mContentType = Constants.HTTP.DEFAULT_CONTENT_TYPE_JSON;
    /**
     * Sent only for a POST with a non-empty body, and only when this value is itself non-empty.
     */
    private String mAcceptEncoding;

    private AdhocRequest() {

    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }

    public static AdhocRequest create() {
        return new AdhocRequest();
    }

    public AdhocRequest url(String url) {
        mUrl = url;
        return this;
    }

    public AdhocRequest get() {
        mMethod = Constants.METHOD.GET;
        return this;
    }

    public AdhocRequest post(String body) {
        mMethod = Constants.METHOD.POST;
        mBody = body;
        return this;
    }

    /**
     * Only negative values are rejected. Zero is accepted, and HttpURLConnection treats a zero
     * timeout as no timeout at all.
     */
    public AdhocRequest timeout(int timeOutMillseconds) {
        if (timeOutMillseconds < 0) {
            throw new IllegalArgumentException(Constants.ERROR.TIMEOUT_ERROR);
        }
        mTimeOutMillseconds = timeOutMillseconds;
        return this;
    }

    public AdhocRequest contentType(String content_type) {
        mContentType = content_type;
        return this;
    }

    public AdhocRequest headerAcceptEncoding(String acceptEncoding) {
        mAcceptEncoding = acceptEncoding;
        return this;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getBody() {
        return mBody;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getTimeOutMillseconds() {
        return mTimeOutMillseconds;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getAcceptEncoding() {
        return mAcceptEncoding;
    }
}
