package com.tencent.paysdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public class AuthSDKUIHandlerUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
