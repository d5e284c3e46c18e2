// Stand-in for Tencent's SuperPlayer SDK (outside code): SDK set-up; keeps the log listener, through
// which the stand-in player reports what it does.
package com.tencent.superplayer.api;

import android.content.Context;

public class SuperPlayerSDKMgr {
    static volatile ILogListener sLog;

    public interface ILogListener {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int e(String tag, String msg);
    }

    public static void initSDK(Context context, int platform, String uin, SuperPlayerSdkOption option) {
        log("initSDK platform=" + platform);
    }

    public static void setOnLogListener(ILogListener listener) {
        sLog = listener;
    }

    public static void registerTVideoPlatformInfo(TVideoPlatformInfo info) {
        log("registerTVideoPlatformInfo pkg=" + info.pkgName + " sdtfrom=" + info.sdtfrom);
    }

    static void log(String msg) {
        ILogListener l = sLog;
        if (l != null) {
            l.i("SuperPlayer", msg);
        }
    }
}
