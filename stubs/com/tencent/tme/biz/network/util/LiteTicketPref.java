// Stand-in for Tencent's live network library (outside code): the saved login tickets of the
// live SDK, in the app's shared preferences (Configs.context), in memory until a context is set.
package com.tencent.tme.biz.network.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tme.biz.network.Configs;

import java.util.HashMap;
import java.util.Map;

public class LiteTicketPref {
    private static final String PREF = "tmes_lite_ticket";
    private static final Map<String, Object> MEMORY = new HashMap<>();

    public static String getGameOpenId() { return getString("openid"); }
    public static String getTMESSToken() { return getString("stoken"); }
    public static String getTMESRefreshToken() { return getString("rtoken"); }
    public static String getAuthKey() { return getString("auth_key"); }
    public static String getTMESLToken() { return getString("ltoken"); }
    public static long getTMESExpired() { return getLong("expired"); }
    public static long getTMESLastAuthTime() { return getLong("auth_time"); }

    public static void saveGameOpenId(String openid) {
        put("openid", openid == null ? "" : openid);
    }

    public static void saveTMESAuthInfo(String sToken, String rToken, long expired, String authKey, String lToken, long authTime) {
        put("stoken", sToken);
        put("rtoken", rToken);
        put("expired", expired);
        put("auth_key", authKey);
        put("ltoken", lToken);
        put("auth_time", authTime);
    }

    private static SharedPreferences prefs() {
        Context context = Configs.context;
        return context == null ? null : context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static synchronized String getString(String key) {
        SharedPreferences sp = prefs();
        Object v = sp != null ? sp.getString(key, "") : MEMORY.get(key);
        return v == null ? "" : (String) v;
    }

    private static synchronized long getLong(String key) {
        SharedPreferences sp = prefs();
        Object v = sp != null ? sp.getLong(key, 0) : MEMORY.get(key);
        return v == null ? 0 : (Long) v;
    }

    private static synchronized void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            MEMORY.put(key, value);
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (Long) value).apply();
        } else {
            sp.edit().putString(key, value == null ? "" : (String) value).apply();
        }
    }
}
