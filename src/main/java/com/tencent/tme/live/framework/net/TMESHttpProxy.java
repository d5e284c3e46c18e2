/*
 * Sends JSON requests over HTTPS, using a new proxy instance for each request. The static postJson
 * overloads wrap the body in a Param, optionally add the tmes_stoken, and call post, which hands
 * the Param to the base class's postRequest. getUrl, convertParamToPbReqBuf and parsePbRspBuf are
 * the overrides that build the URL and body and read the reply. The parsed reply is kept in
 * responseJson and passed to the caller's callback with the status code. The URL carries a SHA-256
 * sign over the path, base parameters, request body and Configs.httpkey.
 */
package com.tencent.tme.live.framework.net;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.https.AbsTMESHttpProxy;
import com.tencent.tme.https.configs.SHA256Util;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.UrlUtil;
import com.tencent.tme.log.TMELog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务pb代理,里面使用pb时都直接使用json的传输
 * 支持业务自己扩展解析
 */

class TMESHttpProxy extends AbsTMESHttpProxy<TMESHttpProxy.Param> {
    private static final String TAG = "TMESHttpProxy";

    public Param param;
    /**
     * Starts as an empty object, so a reply with no body or unparsable JSON reaches the callback
     * as {}.
     */
    protected volatile JSONObject responseJson = new JSONObject();

    /**
     * Per-request settings: the path keyword used for both the URL path and the sign, the body (a
     * JSONObject or JSONArray, sent through toString), and whether auth is required.
     */
    public static class Param {
        public String urlKeyWord = "";
        public Object requestBody;
        public boolean isNeedAuth = true;
    }


    public static void postJson(String urlKeyWord, JSONObject reqBody, HttpProxyCallback callback) {
        postJson(urlKeyWord, reqBody, true, callback);
    }

    /**
     * A null body becomes an empty object. The current Configs.tmesStoken is put into the body
     * here; if that put fails, the error is only printed and the request still goes out.
     */
    private static void postJson(String urlKeyWord, JSONObject reqBody, boolean isNeedAuth, HttpProxyCallback callback) {
        if (reqBody == null) {
            reqBody = new JSONObject();
        }

        String reqBodyJson = String.format("[postJson][%s]reqBody=%s", urlKeyWord, reqBody);
        TMELog.d(TAG, reqBodyJson);

        Param param = new Param();
        try {
            reqBody.put("tmes_stoken", Configs.tmesStoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.urlKeyWord = urlKeyWord;
        param.requestBody = reqBody;
        param.isNeedAuth = isNeedAuth;
        postJson(urlKeyWord, param, callback);
    }

    /**
     * Array bodies keep the Param default isNeedAuth of true and get no token added here.
     */
    public static void postJson(String urlKeyWord, JSONArray reqBody, HttpProxyCallback callback) {
        Param param = new Param();
        param.urlKeyWord = urlKeyWord;
        param.requestBody = reqBody;
        postJson(urlKeyWord, param, callback);
    }

    /**
     * The wrapper logs the reply at debug level for 200 and at error level otherwise. With a null
     * callback it neither logs nor calls anything.
     */
    private static void postJson(String urlKeyWord, Param param, HttpProxyCallback callback) {
        TMESHttpProxy pbPost = new TMESHttpProxy();
        pbPost.isNeedAuth = param.isNeedAuth;
        pbPost.param = param;
        pbPost.post(new HttpProxyCallback() {
            @Override
            public void respond(int ret, String msg, JSONObject rspbody) {
                if (callback != null) {
                    String rspJson = String.format("[postJson][response][%s] code:%d rsp=%s", urlKeyWord, ret, rspbody);
                    if (ret == 200) {
                        TMELog.d(TAG, rspJson);
                    } else {
                        TMELog.e(TAG, rspJson);
                    }
                    callback.respond(ret, msg, rspbody);
                }
            }
        });

    }

    public static void postJsonWithoutAuth(String urlKeyWord, JSONObject reqBody, HttpProxyCallback callback) {
        postJson(urlKeyWord, reqBody, false, callback);
    }


    @Override
    protected String getUrl(Param param) {
        return getHttpUrl(param.urlKeyWord) + getParameter("/" + param.urlKeyWord);
    }

    /**
     * With addToken the body is re-parsed as a JSONObject so tmes_stoken can be set. A JSONArray
     * body fails that parse, the JSONException is only printed, and the plain text is sent
     * instead. getBytes uses the platform default charset.
     */
    @Override
    protected byte[] convertParamToPbReqBuf(Param param, boolean addToken) {
        if (param.requestBody == null) {
            return null;
        }
        if (addToken) {
            try {
                JSONObject obj = new JSONObject(param.requestBody.toString());
                obj.put("tmes_stoken", Configs.tmesStoken);
                return obj.toString().getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return param.requestBody.toString().getBytes();
    }

    /**
     * Null or empty bytes and parse errors leave responseJson unchanged.
     */
    @Override
    protected void parsePbRspBuf(byte[] bytes, Param param) {
        if (bytes != null && bytes.length > 0) {
            try {
                String rspBody = new String(bytes, "utf-8");
                responseJson = new JSONObject(rspBody);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Without an application context the request is not sent and the callback is never called. On
     * failure the code is also written into responseJson under "result" before the callback runs.
     */
    public void post(HttpProxyCallback callback) {
        if (Globals.getContext() == null) {
            return;
        }

        postRequest(Globals.getContext(), new Callback() {
            @Override
            public void onSuc(int ret) {
                if (callback != null) {
                    callback.respond(ret, "", responseJson);
                }
            }

            @Override
            public void onFail(String errMsg, int code) {
                try {
                    responseJson.put("result", code);
                    if (callback != null) {
                        callback.respond(code, errMsg, responseJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, param);
    }

    /**
     * Each call increments the shared Configs.httpSeq, so building the query twice advances the
     * sequence twice.
     */
    public String getParameter(String urlSuffix) {
        String baseParameter = UrlUtil.getHttpBaseParameter();
        StringBuilder parameterStringBuilder = new StringBuilder();
        String sig = getToken(urlSuffix, baseParameter);
        String requestUrl = parameterStringBuilder.append(baseParameter).append("&sign=").append(sig).toString();
        Configs.httpSeq++;
        return requestUrl;
    }

    /**
     * Hashes, in this order, the path, the base parameters, the inherited reqBody bytes when set,
     * and Configs.httpkey. Changing any of them or their order changes the sign.
     */
    private String getToken(String urlSuffix, String baseParameter) {
        String data = urlSuffix + baseParameter + (reqBody != null ? new String(reqBody) : "") + Configs.httpkey;
        String ret = SHA256Util.getSHA256(data);
        TMELog.d("TMESHttpProxy", "[getToken] result: " + ret);
        return ret;
    }

    protected String getHttpUrl(String urlKeyWord) {
        return String.format("https://%s/%s", Configs.domainHttp, urlKeyWord);
    }
}
