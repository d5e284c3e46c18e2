// Stand-in for the broadcast SDK's HTTP library (outside code): GET/POST over HttpURLConnection on
// a background thread, answering on the main thread. A host listed in the app's asset
// estvbc_hosts.json ({"host": "host:port"}) is sent to the address given there.
package com.tencent.estvbc.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "estvbc-http");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private JSONObject hosts;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void download(String url, HttpFileCallback callback) {
        send("GET", url, null, callback);
    }

    public void post(String url, String json, HttpFileCallback callback) {
        send("POST", url, json.getBytes(StandardCharsets.UTF_8), callback);
    }

    private void send(final String method, final String url, final byte[] body, final HttpFileCallback callback) {
        executor.execute(() -> {
            int code = -1;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                code = conn.getResponseCode();
                if (code / 100 != 2) {
                    fail(callback, code, "http " + code);
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                byte[] result = out.toByteArray();
                main.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                fail(callback, code, String.valueOf(e));
            }
        });
    }

    private void fail(HttpFileCallback callback, int code, String msg) {
        main.post(() -> callback.onFail(code, msg));
    }

    private String resolve(String url) throws Exception {
        URL u = new URL(url);
        String target = hosts().optString(u.getHost(), null);
        if (target == null) {
            return url;
        }
        return u.getProtocol() + "://" + target + u.getFile();
    }

    private synchronized JSONObject hosts() {
        if (hosts == null) {
            hosts = new JSONObject();
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                try (InputStream in = app.getAssets().open("estvbc_hosts.json")) {
                    hosts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
                // no host list: every URL is used as it is
            }
        }
        return hosts;
    }
}
