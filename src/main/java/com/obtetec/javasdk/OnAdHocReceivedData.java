/*
 * Callback contract for receiving one JSONObject of data through onReceivedData.
 */
package com.obtetec.javasdk;

import com.alibaba.fastjson.JSONObject;

public interface OnAdHocReceivedData {

    public void onReceivedData(JSONObject json);
}
