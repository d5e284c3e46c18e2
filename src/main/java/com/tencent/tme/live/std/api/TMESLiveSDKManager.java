/*
 * Static facade that passes the context and commands to the HostAPIWrapper singleton and logs each
 * command's event name with its returned code.
 */
package com.tencent.tme.live.std.api;

import android.content.Context;

import com.tencent.tme.log.TMELog;

public class TMESLiveSDKManager {
    private static final String TAG = "TMESSDKManager";

    public static void setContext(Context context) {
        HostAPIWrapper.getInstance().setContext(context);
    }

    public static long sendCommand(String event, String params) {
        long code = HostAPIWrapper.getInstance().sendCommand(event, params);
        TMELog.i(TAG, "sendCommand event:" + event + ",code:" + code);
        return code;
    }
}
