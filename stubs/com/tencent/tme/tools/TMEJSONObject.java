// Stand-in for Tencent's tools library (outside code).
package com.tencent.tme.tools;

import org.json.JSONObject;

public class TMEJSONObject {
    /** A number or a numeric string under the key, else the default. */
    public static int optStringToInt(JSONObject json, String key, int def) {
        if (json == null || !json.has(key)) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
