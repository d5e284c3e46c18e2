package com.tencent.tme.live.std.api;

import android.util.Log;

// Holds the delegate through which calls are forwarded to the Unity host
public class UnityAndroidProxy {

    public interface UnityDelegate {
        void callHost(String msg);
    }

    /**
     * Null until setUnityDelegate runs; each call replaces the previous delegate.
     */
    public static UnityDelegate mUnityDelegate;

    public static void setUnityDelegate(UnityDelegate del) {
        Log.d("UnityAndroidProxy", "setUnityDelegate is called");
        mUnityDelegate = del;
    }
}
