/*
 * Contract pairing a blocking load, which may throw IOException, with a callback-based load.
 */
package com.obtetec.javasdk.net;

import java.io.IOException;

public interface IHttpLoader {

    public AdhocResponse syncLoad() throws IOException;

    public void asyncLoad(AdhocCallBack callBack);

}
