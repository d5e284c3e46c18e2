/*
 * Sends a JSON body by HTTP POST through the inherited proxy machinery and hands the parsed JSON
 * reply to a caller callback. The static postJson wraps the request in a Param and builds a fresh
 * proxy for each call. post checks the context and the URL before calling postRequest. The base
 * class gets the request bytes from convertParamToPbReqBuf and passes the reply bytes to
 * parsePbRspBuf, which stores them in responseJson; the success or failure callback then hands
 * back that same object.
 */
package com.tencent.tme.live.framework.net;

import com.tencent.tme.biz.network.https.AbsTMESHttpProxy;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CommonProxy extends AbsTMESHttpProxy<CommonProxy.Param> {

    private static final String TAG = "CommonProxy";
    public Param param;
    /**
     * Starts as an empty object, so callbacks get a non-null JSON even when the reply is empty or
     * unparseable; parsePbRspBuf replaces it and onFail adds to it.
     */
    protected volatile JSONObject responseJson = new JSONObject();

    public static class Param {
        public String urlKeyWord = "";
        public Object requestBody;
        public boolean isNeedAuth = false;
    }

    public static void postJson(final String urlKeyWord, final JSONObject reqJson, final HttpProxyCallback callback) {
        JSONObject reqJsonTmp = reqJson;
        // A null request is posted as an empty object, so the body sent is {}.
        if (reqJsonTmp == null) {
            reqJsonTmp = new JSONObject();
        }
        TMELog.d(TAG, String.format("[%s]req=%s", urlKeyWord, reqJsonTmp));
        Param param = new Param();
        param.urlKeyWord = urlKeyWord;
        param.requestBody = reqJsonTmp;
        param.isNeedAuth = false;
        postJson(urlKeyWord, param, callback);
    }

    private static void postJson(final String path, final Param param, final HttpProxyCallback callback) {
        // A new proxy per request keeps each call's responseJson separate.
        CommonProxy proxy = new CommonProxy();
        proxy.isNeedAuth = param.isNeedAuth;
        proxy.param = param;
        proxy.post(new HttpProxyCallback() {
            @Override
            public void respond(int code, String msg, JSONObject rspJson) {
                if (null != callback) {
                    TMELog.d(TAG, String.format("[%s]rsp=%s", path, rspJson));
                    callback.respond(code, msg, rspJson);
                }
            }
        });
    }

    @Override
    protected String getUrl(Param message) {
        if (message != null) {
            return message.urlKeyWord;
        }
        return "";
    }

    @Override
    protected byte[] convertParamToPbReqBuf(Param message, boolean encrypt) {
        if (message.requestBody == null) {
            return null;
        }
        return message.requestBody.toString().getBytes();
    }

    @Override
    protected void parsePbRspBuf(byte[] buf, Param param) {
        if (buf == null) {
            return;
        }
        if (buf.length <= 0) {
            return;
        }
        try {
            // Only a non-empty buffer reaches here; if it is not valid UTF-8 JSON, the exception
            // is printed and responseJson keeps its earlier value.
            responseJson = new JSONObject(new String(buf, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void post(final HttpProxyCallback callback) {
        if (Globals.getContext() == null) {
            return;
        }
        String url = getUrl(param);
        // A missing context or an invalid URL ends the call here without invoking the callback.
        if (!NetUtils.isValidURL(url)) {
            return;
        }

        postRequest(Globals.getContext(), new Callback() {
            @Override
            public void onSuc(int cmdReturn) {
                if (null != callback) {
                    callback.respond(cmdReturn, "", responseJson);
                }
            }

            @Override
            public void onFail(String cmdError, int cmdReturn) {
                try {
                    // The failure code is also written into the reply JSON under result, so
                    // callers can read it from either argument.
                    responseJson.put("result", cmdReturn);
                    if (null != callback) {
                        callback.respond(cmdReturn, cmdError, responseJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, param);
    }
}
