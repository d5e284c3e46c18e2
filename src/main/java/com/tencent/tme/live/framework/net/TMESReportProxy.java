/*
 * Posts JSON array reports to the report host. It reuses TMESHttpProxy's signing and reply
 * handling, but never adds the token to the body and reports "report" as its client type.
 */
package com.tencent.tme.live.framework.net;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.log.TMELog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报的请求
 */
class TMESReportProxy extends TMESHttpProxy {
    private static final String TAG = "TMESReportProxy";

    /**
     * Only the host differs from the parent: Configs.domainReport instead of Configs.domainHttp.
     */
    @Override
    protected String getHttpUrl(String urlKeyWord) {
        return String.format("https://%s/%s", Configs.domainReport, urlKeyWord);
    }

    /**
     * Same formula as the parent; getHttpUrl resolves to the report host either way.
     */
    @Override
    protected String getUrl(TMESHttpProxy.Param param) {
        return getHttpUrl(param.urlKeyWord) + getParameter("/" + param.urlKeyWord);
    }

    /**
     * Ignores addToken and sends the body text unchanged.
     */
    @Override
    protected byte[] convertParamToPbReqBuf(Param param, boolean addToken) {
        if (param.requestBody == null) {
            return null;
        }

        return param.requestBody.toString().getBytes();
    }

    public static void postJson(String urlKeyWord, JSONArray reqBody, HttpProxyCallback callback) {
        TMESHttpProxy.Param param = new TMESHttpProxy.Param();
        param.urlKeyWord = urlKeyWord;
        param.requestBody = reqBody;
        postJson(urlKeyWord, param, callback);
    }

    /**
     * A new report proxy is made for each call. The wrapper logs every reply at debug level
     * whatever its code, and skips logging when callback is null.
     */
    private static void postJson(String urlKeyWord, TMESHttpProxy.Param param, HttpProxyCallback callback) {
        TMESReportProxy reportPost = new TMESReportProxy();
        reportPost.param = param;
        reportPost.post(new HttpProxyCallback() {
            @Override
            public void respond(int ret, String msg, JSONObject rspbody) {
                if (callback != null) {
                    TMELog.d(TAG, String.format("[%s]rsp=%s", urlKeyWord, rspbody));
                    callback.respond(ret, msg, rspbody);
                }
            }
        });

    }

    @Override
    public String getHttpClientType() {
        return "report";
    }

}
