// Stand-in for Tencent's TME player library (outside code): an HTTP request the host performs for the player.
package com.tencent.tme.player;

import org.json.JSONObject;

public class TMESPlayerRequest {
    public String host;
    public JSONObject params;
    public TMESPlayerRequestCallback callback;
}
