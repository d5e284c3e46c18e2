/*
 * Wraps one shared Gson instance. fromJson logs parse errors and returns null instead of throwing;
 * toJson passes straight through.
 */
package com.tencent.estvbc.utils;

import com.tencent.estvbc.http.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Returns null for empty or invalid JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            L.e("bcsdk_GsonUtils", "fromJson error : " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
