/*
 * Static facade that forwards debug, info, warning and error messages, with their tag unchanged,
 * to the matching TMELog level.
 */
package com.tencent.tmes.tkuikly.utils;

import com.tencent.tme.log.TMELog;

/**
 * Kuikly层日志，写入宿主日志
 */
public class KTLog {

    public static void d(String tag, String msg) {
        TMELog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        TMELog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        TMELog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        TMELog.e(tag, msg);
    }
}
