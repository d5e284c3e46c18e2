package com.tencent.tme.live.framework.view.webview;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.tme.log.TMELog;

/**
 * WebView data in a second process needs its own folder (API 28+): the process name is given as
 * the suffix, once per process.
 */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";
    private static boolean sDirHandled = false;

    public static synchronized void handleWebViewDir(Context context) {
        if (sDirHandled || context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String process = Application.getProcessName();
        if (TextUtils.isEmpty(process) || process.equals(context.getPackageName())) {
            return;
        }
        try {
            WebView.setDataDirectorySuffix(process.substring(process.lastIndexOf(':') + 1));
            sDirHandled = true;
        } catch (Throwable e) {
            TMELog.e(TAG, "handleWebViewDir failed: " + e);
        }
    }
}
