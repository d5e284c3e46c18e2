/*
 * Obtains and refreshes the HTTP auth tickets by posting the login-kit value, MSDK URL parameters,
 * stored refresh token and current time to core/getTVToken without auth. A 200 reply must carry
 * result 0 and a data object. Its tokens and expiry are then saved, announced through a "httpAuth"
 * event and a Kuikly ticket sync, and handed to the callback. Every other path reports a numeric
 * code through onFailed. requestAuth throttles and de-duplicates requests with lastAuthRequestTime
 * and the volatile isHttpAuthing flag, while requestAuthProxy skips both; isNeedRefresh compares
 * the time since the last success with the stored expiry.
 */
package com.tencent.tme.live.framework.net;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.https.AbsTMESHttpAuthHelper;
import com.tencent.tme.biz.network.util.LiteTicketPref;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.biz.KNotifyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TMESHttpAuthHelper extends AbsTMESHttpAuthHelper {

    private static final String TAG = "TMESHttpAuthHelper";

    // 获取鉴权cmd
    private static final String CORE_GETTVTOKEN = "core/getTVToken";

    /**
     * Window in milliseconds: a requestAuth within 3000 ms of the previous send is either refused
     * or dropped in favour of the one in flight.
     */
    private static final long MAX_LIMIT_TIME = 3000;// 3s限制网络帧重复性的拉取鉴权的请求
    private long lastAuthRequestTime = 0;

    private static final String SUB_TAG = "[http-auth]";

    /**
     * Set when requestAuth sends a getTVToken request, and cleared in its response callback or
     * when sending throws.
     */
    private volatile boolean isHttpAuthing = false;

    /**
     * Expiry values of 10 seconds or less, including the -1 default for a missing field, do not
     * replace lastExpiredTime.
     */
    private static final int MIN_EXPIRED_TIME = 10;

    /**
     * Saved auth info is restored after base initialisation, so isNeedRefresh and the tokens
     * reflect what was stored earlier.
     */
    @Override
    public void init() {
        super.init();
        restoreAuthInfo();
    }

    /**
     * client_time_ms is the wall-clock time in milliseconds when the body is built. A
     * JSONException from put propagates to the callers, which report it as code 4.
     */
    private static JSONObject getParams() throws JSONException {
        JSONObject reqBody = new JSONObject();
        reqBody.put("login_kit", Configs.loginkit);
        reqBody.put("msdk_url_param", Globals.getMsdkTicketsSafe().msdkUrlParams);
        reqBody.put("tmes_rtoken", LiteTicketPref.getTMESRefreshToken());
        reqBody.put("client_time_ms", System.currentTimeMillis());
        return reqBody;
    }

    /**
     * Compares whole seconds since the last success with 90% of lastExpiredTime. For example, an
     * expiry of 7200 s gives a threshold of 6480, so a refresh is needed from 6481 s on. Returns
     * false while no success is recorded (lastAuthSuccessTime 0, as after release).
     */
    @Override
    public boolean isNeedRefresh() {
        boolean isNeedRequest = false;
        if (lastAuthSuccessTime > 0) {
            int authTime = (int) ((System.currentTimeMillis() - lastAuthSuccessTime) / 1000);
            if ((int)(lastExpiredTime * 0.9) < authTime) {
                isNeedRequest = true;
            }
        }

        return isNeedRequest;
    }

    /**
     * The type argument is not read. More than 3000 ms since the last send counts as a fresh
     * attempt and clears isHttpAuthing. Inside the window the call fails with code 3 unless the
     * base class reports cached proxy requests; in that case it is dropped if a request is already
     * in flight.
     */
    @Override
    public void requestAuth(int type, OnAuthCallback onAuthCallback) {
        TMELog.d(TAG, "requestAuth is called ");
        int ret = 0;
        long curTime = System.currentTimeMillis();
        if ((curTime - lastAuthRequestTime) > MAX_LIMIT_TIME) {
            ret = 1;
        }
        if (ret != 0) {
            TMELog.d(TAG, "requestAuth reset  isHttpAuthing is false");
            isHttpAuthing = false;
        }
        int cacheSize = getCacheHttpProxySize();
        int hasCache = 0;
        if (cacheSize > 0) {
            hasCache = 1;
        }
        if (ret == 0 && hasCache == 0) {
            callAuthCallbackFailed(onAuthCallback, 3);
        } else {
            TMELog.d(TAG, "requestAuth prepare start request");
            // A caller that arrives while a request is in flight gets neither onSuccess nor
            // onFailed.
            if (isHttpAuthing) {
                TMELog.e(TAG, "requestAuth has request isHttpAuthing ");
                return;
            }
            isHttpAuthing = true;
            // The throttle window is measured from when a request is sent, not from when the
            // previous one finished.
            lastAuthRequestTime = System.currentTimeMillis();
            logDebug(TAG, "requestAuth request is called success");
            try {
                TMESHttpProxy.postJsonWithoutAuth("core/getTVToken", getParams(), new HttpProxyCallback() {
                    @Override
                    public void respond(int authRspCode, String msg, JSONObject rspbody) {
                    if (authRspCode == 200) {
                        handleAuthRspSuccess(rspbody, onAuthCallback);
                    } else {
                        logError(TAG, "requestAuth failed code = " + authRspCode);
                        callAuthCallbackFailed(onAuthCallback, authRspCode);
                    }
                        // Cleared only after the callbacks run, so a requestAuth made from inside
                        // a callback still sees the flag set.
                        isHttpAuthing = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Code 4 marks a local failure: building the body or sending the request threw.
                callAuthCallbackFailed(onAuthCallback, 4);
                isHttpAuthing = false;
            }
        }
    }


    /**
     * Sends the same request as requestAuth but without throttling or the in-flight flag, so
     * concurrent calls each send their own request.
     */
    @Override
    public void requestAuthProxy(OnAuthCallback onAuthCallback) {
        logDebug(TAG, "requestAuthProxy is called ===");
        try {
            TMESHttpProxy.postJsonWithoutAuth(CORE_GETTVTOKEN, getParams(), new HttpProxyCallback() {
                @Override
                public void respond(int ret, String msg, JSONObject rspbody) {
                    if (ret == 200) {
                        handleAuthRspSuccess(rspbody, onAuthCallback);
                    } else {
                        logError(TAG, "requestAuth failed code = " + ret);
                        callAuthCallbackFailed(onAuthCallback, ret);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callAuthCallbackFailed(onAuthCallback, 4);
        }
    }

    /**
     * An HTTP 200 is not enough: the body's result must be 0. A missing result reads as -1 and is
     * passed to onFailed as that code, and a missing data object fails with 4. Any throwable,
     * including one from handleAuthKey or the caller's onSuccess, is reported as code 4.
     */
    private void handleAuthRspSuccess(JSONObject rspbody, OnAuthCallback onAuthCallback) {
        try {
            logInfo(TAG, "[TME_NET_LINK]requestAuth onSuccess");
            int retCode = rspbody.optInt("result", -1);
            if (retCode == 0) {
                JSONObject data = rspbody.optJSONObject("data");
                if (data != null) {
                    handleAuthKey(data, onAuthCallback);
                } else {
                    logInfo(TAG, "requestAuth failed data is null");
                    callAuthCallbackFailed(onAuthCallback, 4);
                }
            } else {
                logInfo(TAG, "requestAuth  failed result:" + retCode);
                callAuthCallbackFailed(onAuthCallback, retCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callAuthCallbackFailed(onAuthCallback, 4);
        }
    }

    /**
     * The success time is recorded before any field is checked, so isNeedRefresh restarts its
     * clock even when the reply lacks tokens. Missing strings become empty and a missing expiry
     * becomes -1, and these values are still saved and passed to onSuccess.
     */
    private void handleAuthKey(JSONObject data, OnAuthCallback onAuthCallback) {
        lastAuthSuccessTime = System.currentTimeMillis();
        String tmes_stoken = data.optString("tmes_stoken", "");
        int expire_in = data.optInt("expire_in", -1);
        String tmes_rtoken = data.optString("tmes_rtoken", "");
        String auth_key = data.optString("auth_key", "");
        String tmes_ltoken = data.optString("tmes_ltoken", "");
        if (expire_in > MIN_EXPIRED_TIME) {
            lastExpiredTime = expire_in;
        }
        saveLiteAuthInfo(tmes_stoken, tmes_rtoken, expire_in, auth_key, tmes_ltoken);

        // The event and the Kuikly sync run after saveLiteAuthInfo and before the caller's
        // onSuccess.
        NotifyEvent.publish("httpAuth");
        // 同步ticket到kuikly
        KNotifyManager.notifyTicketsToKuikly();

        if (onAuthCallback != null) {
            onAuthCallback.onSuccess(tmes_stoken, tmes_rtoken, expire_in, auth_key, tmes_ltoken);
        }
    }

    private void callAuthCallbackFailed(OnAuthCallback onAuthCallback, int errCode) {
        if (onAuthCallback != null) {
            onAuthCallback.onFailed(errCode);
        }
    }

    /**
     * Clearing lastAuthSuccessTime makes isNeedRefresh return false until the next successful
     * auth.
     */
    @Override
    public void release() {
        super.release();
        lastAuthSuccessTime = 0;
    }

    private void logInfo(String tag, String log) {
        TMELog.i(tag, SUB_TAG + log);
    }

    private void logDebug(String tag, String log) {
        TMELog.d(tag, SUB_TAG + log);
    }

    private void logError(String tag, String log) {
        TMELog.e(tag, SUB_TAG + log);
    }

    /**
     * Only HTTP 401 counts as an expired ticket.
     */
    @Override
    public boolean isHttpExpired(int httpErrCode) {
        return (httpErrCode == 401);
    }
}
