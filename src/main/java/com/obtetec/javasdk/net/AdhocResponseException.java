/*
 * IOException for HTTP statuses of 300 or more, thrown by UrlConnectionLoader.syncLoad. Only the
 * message reaches the superclass. The code and the network flag go only into a text passed to T.e,
 * and only when T.DEBUG is true.
 */
package com.obtetec.javasdk.net;

import com.obtetec.javasdk.T;

import java.io.IOException;

public class AdhocResponseException extends IOException {

    private static final String TAG = "AdhocResponseException";

    public AdhocResponseException(String message, int code,boolean isHasNet) {
        super(message);
        if (!T.DEBUG) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ErrorMessage").append(" = ").append(message).append("\n")
                .append("ErrorHttpCode").append(" = ").append(code).append("\n")
                .append("IsHasNet").append(" = ").append("\n")
                .append(isHasNet);
        T.e(TAG + " -------- " + stringBuilder.toString());
    }
}
