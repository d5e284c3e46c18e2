// Stand-in for Tencent's tools library (outside code).
package com.tencent.tme.tools;

import android.graphics.Color;

public class HexStringUtil {
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** "#RRGGBB", "#AARRGGBB" or the same without '#'; 0 when it does not parse. */
    public static int hexString2colorInt(String hex) {
        if (hex == null) {
            return 0;
        }
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
