/*
 * Routes JSON messages from the SDK to the running game, choosing one of three channels each time
 * callGame runs. init looks up the Unity player class by reflection and, if it is found, takes the
 * application context from its current activity; a found class marks the game as Unity. A demo
 * build, detected by a non-empty tmes_flag_id meta-data value, takes priority and publishes the
 * JSON through the notification center instead. Anything else goes to the native callHost method.
 * The context is held weakly, so getContext may return null once it is collected.
 */
package com.tencent.tme.live.std.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tme.live.framework.tools.PackageUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.NotificationCenter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine {
    private static final String TAG = "GameEngine";
    /**
     * Stays null when the Unity class cannot be loaded; isUnityEngine depends only on this.
     */
    private Class<?> mUnityPlayerClazz = null;
    private WeakReference<Context> mWeakReferenceContext;

    /**
     * Target object and method for UnitySendMessage, set from init params; both must be non-null
     * for that path to run.
     */
    private String mUnityCallObjName;
    private String mUnityCallObjMethod;

    /**
     * If the class loads but reading currentActivity fails, mUnityPlayerClazz stays set, so the
     * engine is still treated as Unity but has no context. Every failure is only printed.
     */
    public void init() {
        try {
            mUnityPlayerClazz = Class.forName("com.unity3d.player.UnityPlayer");
            if (mUnityPlayerClazz != null) {
                Field fieldCurrentActivity = mUnityPlayerClazz.getField("currentActivity");
                Object objectCurrentActivity = fieldCurrentActivity.get(null);
                if (objectCurrentActivity != null) {
                    setContext(((Activity) objectCurrentActivity).getApplicationContext());
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setUnityParams(String unityCallObjName, String unityCallObjMethod) {
        mUnityCallObjName = unityCallObjName;
        mUnityCallObjMethod = unityCallObjMethod;
    }

    public Context getContext() {
        if (mWeakReferenceContext != null) {
            return mWeakReferenceContext.get();
        }
        return null;
    }

    /**
     * Stores the application context rather than the one passed in; a null argument keeps the
     * previous reference.
     */
    public void setContext(Context context) {
        if (null != context) {
            mWeakReferenceContext = new WeakReference<>(context.getApplicationContext());
        }
    }

    /**
     * The order of checks matters: demo mode wins even inside a Unity game, and anything that is
     * neither demo nor Unity is sent to the native host.
     */
    public void callGame(String json) {
        if (isDemo()) {
            Log.i(TAG, "callGame:" + json);
            callNative(json);
        } else if (isUnityEngine()) {
            callUnity(json);
        } else {
            callUE(json);
        }
    }

    private boolean isDemo() {
        String demoFlag = PackageUtil.getApplicationMetaStr(getContext(), "tmes_flag_id");
        return !TextUtils.isEmpty(demoFlag);
    }

    private boolean isUnityEngine() {
        return mUnityPlayerClazz != null;
    }

    private void callUE(String json) {
        try {
            callHost(json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void callUnity(String json) {
        try {
            TMELog.i(TAG, "callUnityPre:" + json);

            // A registered delegate takes precedence over reflective UnitySendMessage. If neither
            // is available, the message is dropped after the first log line.
            if (UnityAndroidProxy.mUnityDelegate != null) {
                UnityAndroidProxy.mUnityDelegate.callHost(json);
            } else if (mUnityCallObjName != null && mUnityCallObjMethod != null ) {
                if (mUnityPlayerClazz != null) {
                    // Calls the static UnitySendMessage(object, method, message) through
                    // reflection, since the class is only loaded by name.
                    Method sendMsgMethod = mUnityPlayerClazz.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    sendMsgMethod.invoke(null, mUnityCallObjName, mUnityCallObjMethod, json);
                }
                TMELog.i(TAG, "callUnityFinal:" + mUnityCallObjName + "->" + mUnityCallObjMethod + ":" + json);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void callNative(String json) {
        try {
            // The JSON is parsed only to read result for the log; text that does not parse stops
            // here and nothing is published.
            JSONObject bodyObj = new JSONObject(json);
            int result = bodyObj.optInt("result");
            // Publishing needs a live context; with none, the message is not delivered, though the
            // result is still logged.
            if (getContext() != null) {
                NotificationCenter.defaultCenter().publish(APIConstants.CALL_HOST_NATIVE, json);
            }
            TMELog.i(TAG, "callNative, resultCode:" + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in native code. callUE catches any failure, including an UnsatisfiedLinkError
     * when no native implementation is registered.
     */
    public native void callHost(String json);
}
