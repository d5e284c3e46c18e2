// Stand-in for the zplan ThumbPlayer SDK manager (outside code): initialises the player SDK once.
package com.tencent.zplan.thumbplayer.core.tool;

import android.content.Context;
import android.util.Log;

public class TPPlayerNativeManager {
    public static final TPPlayerNativeManager INSTANCE = new TPPlayerNativeManager();

    private boolean initialized;

    public synchronized void initTPPlayerSdk(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("TPPlayerNativeManager", "initTPPlayerSdk " + context);
        }
    }
}
