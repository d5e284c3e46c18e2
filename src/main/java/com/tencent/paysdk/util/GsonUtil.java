/*
 * Wraps one shared Gson instance. fromJson logs through VipAuthSDKLog and returns null on parse
 * errors; toJson passes straight through.
 */
package com.tencent.paysdk.util;

import com.tencent.estvbc.http.gson.Gson;
import com.tencent.paysdk.log.VipAuthSDKLog;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Returns null for empty or invalid JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            VipAuthSDKLog.e("GsonUtil", "fromJson error: " + e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
