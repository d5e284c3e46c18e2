package com.evrivel.ue4;

import android.util.Log;

/**
 * Logs under one tag, each message prefixed with its sub-tag.
 */
public class Logger {
    private final String tag;
    private final String sub;

    public Logger(String tag, String sub) {
        this.tag = tag;
        this.sub = sub;
    }

    public void debug(String msg) {
        Log.d(tag, "[" + sub + "] " + msg);
    }

    public void verbose(String msg) {
        Log.v(tag, "[" + sub + "] " + msg);
    }
}
