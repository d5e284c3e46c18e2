/*
 * Receives a request's result code, reason text and response JSON from the proxies.
 */
package com.tencent.tme.live.framework.net;

import org.json.JSONObject;

public interface HttpProxyCallback {
    void respond(int result, String reason, JSONObject response);
}
