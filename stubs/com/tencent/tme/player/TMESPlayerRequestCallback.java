// Stand-in for Tencent's TME player library (outside code): answer to a player HTTP request.
package com.tencent.tme.player;

import org.json.JSONObject;

public interface TMESPlayerRequestCallback {
    void onHttpResponse(String host, int code, String reason, JSONObject data);
}
