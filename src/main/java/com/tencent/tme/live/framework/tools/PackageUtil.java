/*
 * Reads facts about the host app from PackageManager: package name, version name and code, and
 * manifest metadata strings. It also checks the package name against two fixed ids. Failures are
 * logged or printed and turned into an empty string or 0 rather than thrown.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.log.TMELog;

public class PackageUtil {

    /**
     * 获得包名
     *
     * @return 包名
     */
    public static String getPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        }
        return "";
    }

    /**
     * 获得App的版本名
     */
    public static String getAppVersionName(Context context) {
        // Stays empty if getPackageInfo throws, including the NullPointerException from a null
        // context, which the broad catch absorbs.
        String name = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = pi.versionName;
            if (name == null || name.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            TMELog.e("VersionInfo", "Exception", e);
        }
        return name;
    }

    /**
     * 判断是否是demo
     */
    public static boolean isDemo() {
        // Compares against a fixed package name; a null global context makes getPackageName return
        // an empty string, so the check is false.
        return TextUtils.equals(getPackageName(Globals.getContext()), "com.tencent.tmesnfsm");
    }

    /**
     * 判断是否是STD demo
     */
    public static boolean isSTDDemo() {
        return TextUtils.equals(getPackageName(Globals.getContext()), "com.tencent.tmesstd");
    }

    /**
     * 获取版本号
     */
    public static int getAppVersionCode(Context context) {
        int code = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the lookup fails for any reason.
            code = pi.versionCode;
        } catch (Exception e) {
            TMELog.e("VersionInfo", "Exception", e);
        }
        return code;
    }

    /**
     * 通过Key获取中Manifest中设置的metadata的值
     */
    public static String getApplicationMetaStr(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            Bundle metaData = pm.getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return "";
            }
            // Bundle.getString gives null, not an empty string, when the key is absent or holds a
            // non-string value.
            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
