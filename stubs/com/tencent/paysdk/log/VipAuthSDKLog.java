// Stand-in for Tencent Video's auth SDK log (outside code): writes through the host's log
// (IVideoAuthSDK.implLog), or android.util.Log before init.
package com.tencent.paysdk.log;

import android.util.Log;

import com.tencent.paysdk.AuthSDK;

public class VipAuthSDKLog {
    public static void i(String tag, String msg) {
        if (AuthSDK.get() != null) {
            AuthSDK.get().implLog().i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (AuthSDK.get() != null) {
            AuthSDK.get().implLog().e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
