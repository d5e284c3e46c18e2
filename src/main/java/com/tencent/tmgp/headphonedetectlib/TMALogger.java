package com.tencent.tmgp.headphonedetectlib;

import android.util.Log;

/**
 * Verbose log of the headphone detection library.
 */
public class TMALogger {
    private static final String TAG = "HeadphoneDetect";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
