// Stand-in for Tencent's TME log library (outside code): android.util.Log, plus a file appender
// writing dir/tmesLive, rolled to tmesLive_yyyy-MM-dd.log when the day changes.
package com.tencent.tme.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TMELog {
    private static final String DEFAULT_TAG = "TMELog";
    private static boolean debug;
    private static boolean threadWriteOff;
    private static File logDir;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setThreadWriteOff(boolean off) {
        threadWriteOff = off;
    }

    public static synchronized void enableFileAppender(boolean enable, String dir) {
        logDir = enable && dir != null ? new File(dir) : null;
        if (logDir != null) {
            logDir.mkdirs();
        }
    }

    public static void d(String msg) { d(DEFAULT_TAG, msg); }
    public static void i(String msg) { i(DEFAULT_TAG, msg); }
    public static void e(String msg) { e(DEFAULT_TAG, msg); }

    public static void d(String tag, String fmt, Object... args) {
        d(tag, String.format(Locale.US, fmt, args));
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, Throwable t) {
        e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
        write("E", tag, msg + " " + Log.getStackTraceString(t));
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logDir == null) {
            return;
        }
        File live = new File(logDir, "tmesLive");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (live.exists()) {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(live.lastModified()));
            if (!day.equals(today)) {
                live.renameTo(new File(logDir, "tmesLive_" + day + ".log"));
            }
        }
        String thread = threadWriteOff ? "" : " [" + Thread.currentThread().getName() + "]";
        try (FileWriter w = new FileWriter(live, true)) {
            w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + tag + thread + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
