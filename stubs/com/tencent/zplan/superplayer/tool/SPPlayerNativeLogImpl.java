// Stand-in for the zplan SuperPlayer log (outside code): writes to the Android log, from the
// priority the engine set through SPPlayerNativeManager.
package com.tencent.zplan.superplayer.tool;

import android.util.Log;

public class SPPlayerNativeLogImpl {
    public void i(String tag, String msg) {
        if (SPPlayerNativeManager.INSTANCE.getLogPriority() <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (SPPlayerNativeManager.INSTANCE.getLogPriority() <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
