// Stand-in for the PeldaVio game plug-in core (outside code): its tools. The plug-in results go to
// the game, here printed (stdout and log tag "GLTools") as the engine would receive them.
package com.peldavio.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

public class GLTools {
    private static void toGame(String call, int code, String msg) {
        String line = call + "(" + code + ", " + msg + ")";
        Log.i("GLTools", line);
        System.out.println("[game] " + line);
    }

    public static void OnSendPluginResult(int code, String msg) {
        toGame("OnSendPluginResult", code, msg);
    }

    public static void OnSharePluginResult(int code, String msg) {
        toGame("OnSharePluginResult", code, msg);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static boolean getJsonBoolean(String json, String key) {
        return parse(json).optBoolean(key, false);
    }

    public static String getJsonString(String json, String key) {
        return parse(json).optString(key, "");
    }

    public static int getJsonInt(String json, String key) {
        return parse(json).optInt(key, 0);
    }

    public static class Meta {
        /** A string from the application's meta-data. */
        public static String readFromAppLN(Context context, String key, String def) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(key) != null) {
                    return String.valueOf(info.metaData.get(key));
                }
            } catch (PackageManager.NameNotFoundException e) {
                GLLog.e("readFromAppLN: " + e);
            }
            return def;
        }
    }
}
