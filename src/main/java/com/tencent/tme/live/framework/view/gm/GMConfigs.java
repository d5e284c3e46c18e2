/*
 * Stores debug-panel settings as strings in one multi-process SharedPreferences file. Each key
 * gets "_" plus the current Configs.openid appended, so values are kept per account. parse either
 * saves a raw value or wipes the whole file. The env type defaults to formal, and the player
 * logcat flag is read once and then cached in a static field.
 */
package com.tencent.tme.live.framework.view.gm;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.TextUtil;
import com.tencent.tme.log.TMELog;

public class GMConfigs {
    public static final String ENV_TEST = "test";
    public static final String ENV_PREVIEW = "preview";
    public static final String ENV_FORMAL = "formal";

    public static final String ON = "1";
    public static final String OFF = "0";

    /**
     * Null until isPlayerLogcatEnable first runs. After that the cached Boolean is returned, and
     * later writes to the stored value are not seen.
     */
    private static Boolean playerLogcatSwitcher; // 播放器日志开关

    public static void parse(String key, String rawEnvInfo) {
        TMELog.d("[NetEnv]SDKConfigs", "envInfo=" + rawEnvInfo);
        // Values of 10 characters or fewer, such as "{}", count as empty: instead of being stored,
        // they cause every key for every openid to be cleared.
        if (TextUtil.isNotBlank(rawEnvInfo) && rawEnvInfo.length() > 10) {
            setValue(Globals.getContext(), key, rawEnvInfo);
        } else {
            clearAllValues(Globals.getContext());
        }
    }


    public static boolean isTestEnv(Context context) {
        return ENV_TEST.equals(getEnvType(context));
    }

    public static String getEnvType(Context context) {
        return getValue(context, "envType", ENV_FORMAL);
    }

    public static void setEnvType(Context context, String envType) {
        setValue(context, "envType", envType);
    }

    public static boolean isPlayerLogcatEnable(Context context) {
        if (playerLogcatSwitcher == null) {
            playerLogcatSwitcher = ON.equals(getValue(context, "playerLogcatSwitcher", OFF));
        }
        return playerLogcatSwitcher;
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null) {
            // Example: key "envType" with openid "abc" is stored as "envType_abc"; apply writes
            // asynchronously.
            sp.edit().putString(key + "_" + Configs.openid, value).apply();
        }
    }

    public static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp != null ? sp.getString(key + "_" + Configs.openid, defaultValue) : defaultValue;
    }

    private static void clearAllValues(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // A null context makes setValue and clearAllValues do nothing and makes getValue return
        // its default.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("tmes_gm_cfg", Context.MODE_MULTI_PROCESS);
    }
}
