/*
 * The result of one HTTP call: a status code, its message and an optional body, all set only by
 * the constructor. Real responses come from create, which wraps the text in an AdhocResponseBody.
 * The other factories build responses with no body that carry the negative codes and messages from
 * Constants.STR, so isSuccessful is false for them while callers can still read a code and a
 * message.
 */
package com.obtetec.javasdk.net;

import com.obtetec.javasdk.Constants;

public class AdhocResponse {

    private int code;
    private String message;
    private AdhocResponseBody body;

    private AdhocResponse(AdhocResponseBody body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    public static AdhocResponse createEmpty() {
        return new AdhocResponse(null, Constants.STR.RESPONSE_NULL_CODE, Constants.STR.RESPONSE_NULL);
    }

    public static AdhocResponse createOkHttpFalied() {
        return new AdhocResponse(null, Constants.STR.RESPONSE_OKHTTP_CODE, Constants.STR.RESPONSE_OKHTTP);
    }

    public static AdhocResponse createIOFailed() {
        return new AdhocResponse(null, Constants.STR.RESPONSE_IO_ERROR_CODE, Constants.STR.RESPONSE_IO);
    }

    public static AdhocResponse createOtherFailed(String msg) {
        // Reuses the I/O error code -3 but carries the caller's message.
        return new AdhocResponse(null, Constants.STR.RESPONSE_IO_ERROR_CODE, msg);
    }
    public static AdhocResponse create(int code, String message, String result) {
        AdhocResponseBody body = AdhocResponseBody.create(result);
        return new AdhocResponse(body, code, message);
    }

    public static String getMessage(AdhocResponse response) {
        if (response == null) {
            return Constants.STR.RESPONSE_NULL;
        }
        return response.message();
    }

    public AdhocResponseBody body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public boolean isSuccessful() {
        // For example, 200 and 299 count as success; 199, 300 and every negative failure code do
        // not.
        return code >= 200 && code < 300;
    }

}
