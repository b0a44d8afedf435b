/*
 * Holds the text of a response body. string never returns null: it replaces a null or empty result
 * with "" and stores that.
 */
package com.obtetec.javasdk.net;

import com.obtetec.javasdk.Utils;

public class AdhocResponseBody {


    private String mResult = null;

    private AdhocResponseBody(String result) {
        mResult = result;
    }
    public static AdhocResponseBody create(String result) {
        return new AdhocResponseBody(result);
    }

    public String string() {
        if (Utils.strIsEmpty(mResult)) {
            mResult = "";
        }
        return mResult;
    }
}
