/*
 * Entry point for HTTP calls. execute runs an AdhocRequest synchronously through a new
 * UrlConnectionLoader and turns any thrown failure into null. enqueue hands the request to the
 * loader's asynchronous path together with a callback. getResultFromBody returns text only for 2xx
 * responses and null otherwise. The single instance is created lazily through the nested holder
 * class.
 */
package com.obtetec.javasdk.net;

import com.obtetec.javasdk.T;

import java.io.IOException;

public class AdhocHttpClient {

    private AdhocHttpClient() {

    }

    public static AdhocHttpClient getInstance() {
        return Singleton.instance;
    }

    /**
     * The JVM initialises this holder only on the first getInstance call, and only once even when
     * callers arrive concurrently.
     */
    private static class Singleton {
        private static final AdhocHttpClient instance = new AdhocHttpClient();
    }

    public static String getResultFromBody(AdhocResponse response) {
        if (response == null) {
            return null ;
        }
        final AdhocResponseBody body = response.body();
        if (!response.isSuccessful()) {
            return null;
        }
        return body.string();
    }

    /**
     * syncLoad throws for any status of 300 or more, so execute returns null for such statuses
     * just as it does for I/O errors.
     */
    public AdhocResponse execute(AdhocRequest request) {
        if (request == null) {
            return null;
        }
        UrlConnectionLoader loader = new UrlConnectionLoader(request);
        AdhocResponse response = null;
        try {
            response = loader.syncLoad();
        } catch (IOException e) {
            String url = request.getUrl();
            T.e(String.format("execute --------IO exception\nurl = %s", url));
            return null;
        } catch (Throwable e) {
            String url = request.getUrl();
            T.e(String.format("execute --------IO exception\nurl = %s", url));
            return null;
        }
        return response;
    }

    public boolean enqueue(AdhocRequest request,AdhocCallBack callBack) {
        UrlConnectionLoader loader = new UrlConnectionLoader(request);
        loader.asyncLoad(callBack);
        return true;
    }
}
