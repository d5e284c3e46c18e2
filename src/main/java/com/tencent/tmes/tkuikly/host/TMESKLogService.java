/*
 * Routes page log messages to TMELog; the one-argument form logs at info under a fixed tag.
 */
package com.tencent.tmes.tkuikly.host;

import android.util.Log;

import com.tencent.tme.log.TMELog;

/**
 * Kuikly页面日志写入宿主日志
 */
public class TMESKLogService {

    private static final String TAG = "KuiklyPage";

    public void log(String msg) {
        TMELog.i(TAG, msg);
    }

    public void log(int level, String tag, String msg) {
        // Levels follow android.util.Log: VERBOSE and DEBUG (and anything lower) go to debug, INFO
        // and WARN to their own, and anything above WARN to error.
        if (level <= Log.DEBUG) {
            TMELog.d(tag, msg);
        } else if (level == Log.INFO) {
            TMELog.i(tag, msg);
        } else if (level == Log.WARN) {
            TMELog.w(tag, msg);
        } else {
            TMELog.e(tag, msg);
        }
    }
}
