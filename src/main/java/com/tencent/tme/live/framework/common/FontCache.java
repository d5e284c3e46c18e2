/*
 * Resolves font file names to Typefaces and keeps them in a static map until release(). A lookup
 * tries the game bean's fontDir first, then a font folder under its resourcePath, then the app's
 * assets font folder, and keeps the first non-null result.
 */
package com.tencent.tme.live.framework.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.tme.log.TMELog;

import java.io.File;
import java.util.HashMap;

public class FontCache {
    private static final String TAG = "FontCache";
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(Context context, String fontfile) {
        Typeface typeface = null;
        // The cache key is the bare file name, so one name loaded from any of the sources shares a
        // single entry.
        typeface = fontCache.get(fontfile);
        if (typeface != null) {
            return typeface;
        }
        try {
            // 如果配置了字体目录，则使用其中的字体
            typeface = getTypefaceFromInit(context, fontfile);
            // 如果在资源包中有配置字体，则使用配置的字体
            if (typeface == null) {
                typeface = getTypefaceFromDLC(context, fontfile);
            }
            // 如果都没有配置，则使用默认字体
            if (typeface == null) {
                typeface = getTypefaceFromAsset(context, fontfile);
            }
        } catch(Throwable e){
            // Any Throwable returns null with nothing cached, so the next call retries every
            // source. This includes the exception createFromAsset throws for a missing asset.
            TMELog.e(TAG, e.getLocalizedMessage());
            return null;
        }
        if (typeface != null) {
            fontCache.put(fontfile, typeface);
        }
        return typeface;
    }

    public static void release() {
        if (fontCache != null) {
            fontCache.clear();
        }
    }

    private static Typeface getTypefaceFromInit(Context context, String fontfile) {
        if (TextUtils.isEmpty(Globals.getGameBeanSafe().fontDir)) {
            return null;
        }
        File file = new File(Globals.getGameBeanSafe().fontDir, fontfile);
        if (!file.exists()) {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }
        return Typeface.createFromFile(file);
    }

    private static Typeface getTypefaceFromDLC(Context context, String fontfile) {
        if (TextUtils.isEmpty(Globals.getGameBeanSafe().resourcePath)) {
            return null;
        }
        File file;
        // Both branches build the same path: resourcePath "res" or "res/" gives
        // "res/font/<fontfile>".
        if (Globals.getGameBeanSafe().resourcePath.endsWith(File.separator)) {
            file = new File(Globals.getGameBeanSafe().resourcePath + "font", fontfile);
        } else {
            file = new File(Globals.getGameBeanSafe().resourcePath + File.separator + "font", fontfile);
        }
        if (!file.exists()) {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }
        return Typeface.createFromFile(file);
    }

    private static Typeface getTypefaceFromAsset(Context context, String fontfile) {
        return Typeface.createFromAsset(context.getAssets(), "font/" + fontfile);
    }
}
