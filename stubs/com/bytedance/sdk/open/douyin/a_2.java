// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the factory that
// keeps the config (a) and makes an API client for an Activity (p).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

public class a_2 {
    private static b_2 config;

    public static boolean a(b_2 config) {
        a_2.config = config;
        return config != null;
    }

    public static com.bytedance.sdk.open.douyin.a.a_2 p(Activity activity) {
        return config == null ? null : new com.bytedance.sdk.open.douyin.a.a_2(activity, config.clientKey);
    }
}
