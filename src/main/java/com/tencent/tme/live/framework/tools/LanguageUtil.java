/*
 * Maps the language names listed in the SDK configuration to Locale objects in a static table.
 * init must fill the table before lookups can find them. changeLanguage resolves a name through
 * that table, with a fallback, and applies the locale to the context's resources. It returns a
 * context built with the new configuration on API 17 and above.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.tencent.tme.SystemConfig;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.log.TMELog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 多语言工具类
 */

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";
    /**
     * Filled only by init, and never cleared, so a repeated init adds entries or overwrites
     * existing keys.
     */
    private static final HashMap<String , Locale> languagesList = new HashMap<>();

    public static void init() {
        Map<String, Object> languagesMap = SDKConfVisitor.getInstance().getLanguageMap();
        if (languagesMap == null) return;

        for (Map.Entry<String, Object> entrySet : languagesMap.entrySet()) {
            String language = entrySet.getKey();
            // Each value must be non-null. Its string form is either a bare language, such as
            // "en", or a language and region joined by '-'.
            String locale = entrySet.getValue().toString();
            Locale objLocale = null;

            if (locale.contains("-")) {
                // "zh-TW" gives Locale("zh", "TW"). Parts after a second '-' are ignored. "zh-"
                // splits to one item, so no locale is made and the entry is skipped.
                String[] items = locale.split("-");
                if (items.length > 1) {
                    objLocale = new Locale(items[0], items[1]);
                }
            } else {
                 objLocale = new Locale(locale);
            }

            if (objLocale != null) {
                languagesList.put(language, objLocale);
            }
            TMELog.d(TAG, "add language, " + language + " : " + (objLocale != null ? objLocale.toString() : "null"));
        }
    }

    public static Context changeLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // An unknown or null language falls back as getLocaleByLanguage decides.
        Locale locale = getLocaleByLanguage(language);
        Context ret = context;
            if (SystemConfig.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above, the locale list is replaced by a single-entry list, so only
                // that language is preferred.
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
                ret = context.createConfigurationContext(configuration);
            } else if (SystemConfig.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
                ret = context.createConfigurationContext(configuration);
            } else {
                // Below API 17 no new context is created, so the original context is returned. The
                // public locale field is set instead.
                configuration.locale = locale;
            }
        // This also updates the shared Resources of the passed context, so it changes language
        // even where a new context is returned.
        resources.updateConfiguration(configuration, displayMetrics);
        return ret;
    }

    public static Locale getLocaleByLanguage(String language) {
        // Configured names win. Any other name gives Locale.ENGLISH when the SDK reports it is
        // abroad, and Locale.CHINA (zh_CN) otherwise.
        if (isContainsKeyLanguage(language)) {
            Locale locale = languagesList.get(language);
            return locale;
        } else if (SDKConfVisitor.getInstance().isAbroad()) {
            return Locale.ENGLISH;
        } else {
            return Locale.CHINA;
        }
    }

    private static boolean isContainsKeyLanguage(String language) {
        return languagesList.containsKey(language);
    }

}
