// Stand-in for the zplan SuperPlayer SDK manager (outside code): initialises the player SDK once
// and keeps the log priority the engine sets; logs the memory cap.
package com.tencent.zplan.superplayer.tool;

import android.content.Context;
import android.util.Log;

public class SPPlayerNativeManager {
    public static final SPPlayerNativeManager INSTANCE = new SPPlayerNativeManager();

    private static final String TAG = "SPPlayerNativeManager";

    private boolean initialized;
    private volatile int logPriority = Log.INFO;

    public synchronized void initTPPlayerSdk(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i(TAG, "initTPPlayerSdk " + context);
        }
    }

    /** The lowest android.util.Log priority written, as a number ("2" verbose … "6" error). */
    public void setPlayerLogImpl(String priority) {
        try {
            logPriority = Integer.parseInt(priority.trim());
        } catch (Exception e) {
            Log.e(TAG, "setPlayerLogImpl: bad priority " + priority);
        }
    }

    public int getLogPriority() {
        return logPriority;
    }

    public void setMaxUseMemoryMB(int memoryMB) {
        Log.i(TAG, "setMaxUseMemoryMB " + memoryMB);
    }
}
