/*
 * Performs one AdhocRequest over HttpURLConnection. syncLoad opens the connection with the
 * request's timeout and method and writes a POST body if there is one. It throws for statuses of
 * 300 or more, reads the body (gunzipping it when Content-Encoding contains gzip) and returns the
 * text in an AdhocResponse. asyncLoad runs the same syncLoad inside a Runnable on
 * AdhocExecutorService, turns an exception into a null response and passes the outcome to
 * onSuccess or onFailed. Each loader is bound to one request when it is constructed.
 */
package com.obtetec.javasdk.net;

import com.obtetec.javasdk.Constants;
import com.obtetec.javasdk.T;
import com.obtetec.javasdk.Utils;
import com.obtetec.javasdk.executor.AdhocExecutorService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class UrlConnectionLoader {

    private AdhocRequest mRequest;

    public UrlConnectionLoader(AdhocRequest request) {
        mRequest = request;
    }

    /**
     * Reads the stream to its end and returns the bytes. It returns null for a null stream or for
     * any read or decompression error, and an empty array for an empty stream.
     */
    private byte[] getBytesByInputStream(InputStream is, boolean isGzip) {
        if (is == null) {
            return null;
        }
        byte[] bytes = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        // Each read moves at most 8192 bytes, so a 20,000-byte body takes at least three reads:
        // 8192, 8192 and 3616.
        byte[] buffer = new byte[8192];
        int length = 0;
        try {
            if (isGzip) {
                bis = new BufferedInputStream(new GZIPInputStream(is));
            } else {
                bis = new BufferedInputStream(is);
            }
            while ((length = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            // The flush is needed first, or bytes still held in the BufferedOutputStream would be
            // missing from baos.
            bos.flush();
            bytes = baos.toByteArray();
        } catch (Throwable e) {
            T.e(e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                T.e(e);
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                T.e(e);
            }
        }
        return bytes;
    }

    public AdhocResponse syncLoad() throws IOException {
        HttpURLConnection connection = openConnection();
        int code = connection.getResponseCode();
        String message = connection.getResponseMessage();
        // Any status of 300 or more, such as 404 or 503, disconnects and throws. execute then
        // returns null, and asyncLoad reports onFailed with the code -1 empty response.
        if (code >= 300) {
            connection.disconnect();
            throw new AdhocResponseException(message, code, true);
        }
        InputStream is = connection.getInputStream();
        String contentEncoding = connection.getContentEncoding();
        byte[] bytes = null;
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            bytes = getBytesByInputStream(is, true);
        } else {
            bytes = getBytesByInputStream(is, false);
        }
        // A body that could not be read to its end fails the load, like a status of 300 or more.
        if (bytes == null) {
            connection.disconnect();
            throw new IOException("error reading the response body of " + mRequest.getUrl());
        }

        String result = "";
        // An empty body leaves result as "". new String decodes with the platform default charset.
        if (bytes.length > 0) {
            result = new String(bytes);
        }
        connection.disconnect();
        return AdhocResponse.create(code, message, result);
    }

    /**
     * Runs one syncLoad and then calls processResponseAsync even if an exception was thrown, so a
     * non-null callback is called exactly once.
     */
    private static class SyncThread implements Runnable {

        private AdhocRequest request;
        private AdhocCallBack callBack;
        private UrlConnectionLoader loader;

        SyncThread(AdhocRequest request, AdhocCallBack callBack, UrlConnectionLoader loader) {
            this.request = request;
            this.callBack = callBack;
            this.loader = loader;
        }

        @Override
        public void run() {
            AdhocResponse response = null;
            try {
                response = loader.syncLoad();

            } catch (IOException e) {
                T.e(e);
            } catch (Throwable e) {
                T.e(e);
            }
            loader.processResponseAsync(request, response, callBack);
            request = null;
            callBack = null;
            loader = null;
        }
    }

    /**
     * Returns as soon as the task is handed to AdhocExecutorService.getInstance().execute; the
     * callback is invoked from wherever that executor runs the task.
     */
    public void asyncLoad(AdhocCallBack callBack) {
        SyncThread thread = new SyncThread(mRequest, callBack, this);
        AdhocExecutorService.getInstance().execute(thread);
    }

    /**
     * A null response, meaning syncLoad threw, becomes createEmpty's code -1 and goes to onFailed.
     * Since syncLoad already throws for 300 or more, a non-null failure here can only have a code
     * below 200, such as -1.
     */
    private void processResponseAsync(AdhocRequest request, AdhocResponse response, AdhocCallBack callBack) {
        if (response == null) {
            processResponseNull(request, callBack);
            return;
        }
        if (response.isSuccessful()) {
            processResponseSuccess(request, response, callBack);
        } else {
            processResponseFailed(request, response, callBack);
        }

    }

    private void processResponseNull(AdhocRequest request, AdhocCallBack callBack) {
        AdhocResponse response = AdhocResponse.createEmpty();
        if (callBack != null) {
            callBack.onFailed(request, response);
        }
    }

    private void processResponseFailed(AdhocRequest request, AdhocResponse response, AdhocCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed(request, response);
        }
    }

    private void processResponseSuccess(AdhocRequest request, AdhocResponse response, AdhocCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(request, response);
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        String httpUrl = mRequest.getUrl();
        // The same value sets both the connect and read timeouts, so a 30000 ms request may wait
        // up to 30 s to connect and up to 30 s for each read.
        int timeout = mRequest.getTimeOutMillseconds();
        URL url = new URL(httpUrl);
        HttpURLConnection urlConnection =
                (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        urlConnection.setRequestMethod(mRequest.getMethod());
        urlConnection.setRequestProperty("Connection", "close");
        // The body must be written here, before syncLoad calls getResponseCode, because request
        // properties and output cannot be set once the response has been read.
        write2Body(urlConnection);

        return urlConnection;
    }

    private void write2Body(URLConnection connection) throws IOException {
        String method = mRequest.getMethod();
        // GET requests, and POSTs with a null or empty body, send no body and get neither a
        // Content-Type nor an Accept-Encoding header.
        if (!method.equals(Constants.METHOD.POST)) {
            return;
        }
        String body = mRequest.getBody();
        if (Utils.strIsEmpty(body)) {
            return;
        }
        connection.setDoOutput(true);
        connection.setRequestProperty(Constants.HTTP.CONTENT_TYPE, mRequest.getContentType());
        //ResquestProperty HeaderAcceptEncoding
        String acceptEncoding = mRequest.getAcceptEncoding();
        if (!Utils.strIsEmpty(acceptEncoding)) {
            connection.setRequestProperty(Constants.HTTP.ACCEPT_ENCODING, acceptEncoding);
        }
        //utf-8
        OutputStream os = connection.getOutputStream();
        // The body is encoded as UTF-8 whatever charset the content type names.
        byte[] requestBody = body.getBytes(Constants.HTTP.UTF_8);
        os.write(requestBody);
        os.flush();
        os.close();
    }
}
