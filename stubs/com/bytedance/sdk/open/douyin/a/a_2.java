// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the API client.
// Its capability checks ask whether the Douyin app is installed; a(req) hands the request to the
// app, here recorded in sentRequests and logged, since no Douyin app runs.
package com.bytedance.sdk.open.douyin.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final List<com.bytedance.sdk.open.aweme.a.b.a_2> sentRequests = new ArrayList<>();

    public final Activity activity;
    public final String clientKey;

    public a_2(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sending to contacts. */
    public boolean qf() {
        return isAppInstalled();
    }

    /** Landing on the publish page. */
    public boolean qg() {
        return isAppInstalled();
    }

    public boolean isSupportApi(int type, int version) {
        return isAppInstalled();
    }

    public boolean a(com.bytedance.sdk.open.aweme.a.b.a_2 req) {
        Log.i("Douyin", "request " + req.getClass().getName() + " for " + clientKey);
        System.out.println("[douyin] request " + req.getClass().getName());
        sentRequests.add(req);
        return true;
    }
}
