// Stand-in for Tencent's live network library (outside code): the HTTP request base. Posts the
// body the subclass builds to the URL it builds over HttpURLConnection on a background thread and
// calls back on the main thread. Requests that need auth wait for a token (asked from the auth
// helper) and are resent with a fresh token after a 401.
package com.tencent.tme.biz.network.https;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.thread.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbsTMESHttpProxy<P> {
    private static final String TAG = "AbsTMESHttpProxy";
    private static final int TIMEOUT_MS = 15000;
    private static volatile AbsTMESHttpAuthHelper sAuthHelper;

    protected boolean isNeedAuth = false;
    protected byte[] reqBody;

    public interface Callback {
        void onSuc(int httpCode);

        void onFail(String errMsg, int code);
    }

    public static AbsTMESHttpAuthHelper getTMESHttpAuthHelper() {
        return sAuthHelper;
    }

    public static void setTMESHttpAuthHelper(AbsTMESHttpAuthHelper helper) {
        sAuthHelper = helper;
    }

    protected abstract String getUrl(P param);

    protected abstract byte[] convertParamToPbReqBuf(P param, boolean addToken);

    protected abstract void parsePbRspBuf(byte[] buf, P param);

    public String getHttpClientType() {
        return "default";
    }

    protected void postRequest(Context context, Callback callback, P param) {
        AbsTMESHttpAuthHelper helper = sAuthHelper;
        if (isNeedAuth && helper != null && (TextUtils.isEmpty(Configs.tmesStoken) || helper.isNeedRefresh())) {
            helper.waitForAuth(() -> send(callback, param, true, true), callback);
            return;
        }
        send(callback, param, false, false);
    }

    /** Sends once; a 401 on an authed request is re-authed and resent once. */
    void send(Callback callback, P param, boolean addToken, boolean retried) {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            int code;
            String msg = "";
            byte[] rsp = null;
            try {
                reqBody = convertParamToPbReqBuf(param, addToken);
                String url = getUrl(param);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("X-Client-Type", getHttpClientType());
                try (OutputStream out = conn.getOutputStream()) {
                    if (reqBody != null) {
                        out.write(reqBody);
                    }
                }
                code = conn.getResponseCode();
                msg = conn.getResponseMessage();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                rsp = in == null ? null : readAll(in);
                conn.disconnect();
            } catch (Exception e) {
                TMELog.e(TAG, "post failed: " + e);
                code = -1;
                msg = String.valueOf(e.getMessage());
            }
            AbsTMESHttpAuthHelper helper = sAuthHelper;
            if (isNeedAuth && !retried && helper != null && helper.isHttpExpired(code)) {
                helper.waitForAuth(() -> send(callback, param, true, true), callback);
                return;
            }
            final int fCode = code;
            final String fMsg = msg;
            final byte[] fRsp = rsp;
            MainTools.getInstance().post(() -> {
                parsePbRspBuf(fRsp, param);
                if (fCode == 200) {
                    callback.onSuc(fCode);
                } else {
                    callback.onFail(fMsg, fCode);
                }
            });
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
