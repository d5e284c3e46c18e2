// Stand-in for the NB container's log (outside code): writes to the Android log.
package com.tencent.up.nb.core.utils;

import android.util.Log;

public class TLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
