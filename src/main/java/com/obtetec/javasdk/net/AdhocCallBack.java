/*
 * Asynchronous loads in UrlConnectionLoader report here: onSuccess for 2xx responses, onFailed for
 * everything else.
 */
package com.obtetec.javasdk.net;

public interface AdhocCallBack {

    public void onSuccess(AdhocRequest request, AdhocResponse response);
    public void onFailed(AdhocRequest request, AdhocResponse response);
}
