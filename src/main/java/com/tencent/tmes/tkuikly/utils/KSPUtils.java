/*
 * String storage in one private SharedPreferences file named tmes_kuikly. A null context makes
 * reads answer the default and writes do nothing.
 */
package com.tencent.tmes.tkuikly.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kuikly层的键值存储
 */
public class KSPUtils {

    private static final String SP_NAME = "tmes_kuikly";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getSp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // commit writes synchronously on the calling thread, and its success result is dropped.
        getSp(context).edit().putString(key, value).commit();
    }
}
