/*
 * Converts between color strings and packed ARGB ints and rescales the alpha byte. Both hex
 * writers share one two-digit byte formatter, and every method is static and keeps no state.
 */
package com.tencent.tme.live.framework.tools;

import android.graphics.Color;

/**
 * 颜色相关工具
 */

public class ColorUtil {

    /**
     * 颜色字符串转换为颜色int值
     * @param strColor
     * @return
     */
    public static int parseColor(String strColor) {
        // Null or empty input gives 0, the same value as fully transparent black.
        if (strColor == null || strColor.length() == 0){
            return 0;
        }

        int iresult = 0;
        try {
            // Color.parseColor needs a leading '#', so "FF0000" becomes "#FF0000" and parses to
            // 0xFFFF0000. Text it cannot parse is caught below, and the method returns 0.
            if (!strColor.startsWith("#"))
                strColor = "#" + strColor;

            iresult = Color.parseColor(strColor);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return iresult;
    }

    /**
     * int颜色转换为8位hex字符串
     * @param intColor
     * @return
     */
    public static String intColorTo8Hex(int intColor) {
        StringBuffer result = new StringBuffer(8);
        result.append(int2hex(Color.alpha(intColor)));
        result.append(int2hex(Color.red(intColor)));
        result.append(int2hex(Color.green(intColor)));
        result.append(int2hex(Color.blue(intColor)));
        return result.toString();
    }

    /**
     * int颜色转换为6位hex字符串
     * @param intColor
     * @return
     */
    public static String intColorTo6Hex(int intColor) {
        StringBuffer result = new StringBuffer(6);
        result.append(int2hex(Color.red(intColor)));
        result.append(int2hex(Color.green(intColor)));
        result.append(int2hex(Color.blue(intColor)));
        return result.toString();
    }

    /**
     * 低8位转换为两位大写hex字符串
     */
    private static String int2hex(int i) {

        StringBuffer sb = new StringBuffer(8);
        // The mask keeps only the low byte, and the loop pads it to two digits: 10 gives "a", then
        // "0a", then "0A".
        sb.append(Integer.toHexString(0xFF & i));
        while (sb.length() < 2) {
            sb.insert(0, '0');
        }
        return sb.toString().toUpperCase();
    }


    /**
     * 设置颜色中的透明分量
     * @param alpha
     * @param color
     * @return
     */
    public static int mixAlpha2Color(int alpha, int color) {
        float f1 = (color & 0xff000000) >>> 24;
        float f2 = alpha;
        // Scales the color's own alpha by the given alpha on a 256 scale. With alpha 255 and 128
        // this is 255/256 × 128/256 × 256 = 127.5, truncated to 127. An alpha of 0 always makes
        // the color transparent.
        int iTemp = (int) ((f1 / 256) * (f2 / 256) * 256);
        // Shifting left by 8 and then unsigned right by 8 clears the old alpha byte and keeps the
        // 24 RGB bits. The new alpha is then ORed in.
        return (iTemp << 24) | (((color << 8) >>> 8));
    }
}
