/*
 * Small static helpers: lenient int parsing, reading switches and values from the config map in
 * AuthBean, debug-only toasts, and reading version numbers from config JSON inside plugin and skin
 * zip files.
 */
package com.tencent.estvbc.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.shadow.common.AuthBean;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ESTUtil {
    private static final String TAG = "bcsdk_ESTUtil";

    /**
     * 获取int值
     */
    public static int getIntVal(String txt) {
        // Null, empty and unparsable text all yield 0; "12" gives 12, while "1.0" or "99999999999"
        // throw inside and also give 0.
        int value = 0;
        if (!TextUtils.isEmpty(txt)) {
            try {
                value = Integer.parseInt(txt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 打印调试信息提示
     */
    public static void debugToast(final Context context, final String message) {
        // Toasts only when the local Debug switch is on and the context is an Activity or
        // Application; posting to the main looper lets callers use it from any thread.
        if (InitData.getInstance().localSwitch == null
                || !InitData.getInstance().localSwitch.Debug
                || !(context instanceof Activity || context instanceof Application)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 是否打开开关
     */
    public static boolean getSwitch(AuthBean authBean, String switchKey) {
        boolean value = false;
        if (authBean != null && authBean.config_key != null) {
            Map<String, String> switchMap = authBean.config_key;
            if (switchMap.containsKey(switchKey)) {
                // The switch is on only when the value parses to exactly 1, so "1" is on, while
                // "true", "2" or a missing key are off.
                int status = getIntVal(switchMap.get(switchKey));
                L.d(TAG, "switch = " + switchKey + ", status = " + status);
                value = status == 1;
            }
        }
        return value;
    }

    /**
     * 获取配置项
     */
    public static String getCfg(AuthBean authBean, String configKey) {
        if (authBean != null && authBean.config_key != null) {
            // Returns null both when the key is absent and when there is no config.
            return authBean.config_key.get(configKey);
        }
        return null;
    }

    public static int VERSION_UNKNOWN = -1;

    public static int getPluginVersion(File pluginFile) {
        int version = VERSION_UNKNOWN;
        try {
            //版本从zip包中config.json里面拿
            FileUtils.copyFileFormZip(pluginFile, "config.json", FilePath.DIR_TMP);
            String string = FileUtils.readFile2String(new File(FilePath.DIR_TMP, "config.json"), "UTF-8");
            JSONObject jsonObject = new JSONObject(string);
            // A missing key, a missing file or bad JSON all yield -1, the same value as
            // VERSION_UNKNOWN.
            version = jsonObject.optInt("version", -1);
        } catch (Exception e) {
            L.d(TAG, "getPluginVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    public static long getSkinVersion(File pluginFile) {
        long version = VERSION_UNKNOWN;
        try {
            //版本从zip包中app_config.json里面拿
            FileUtils.copyFileFormZip(pluginFile, "app_config.json", FilePath.DIR_TMP);
            String string = FileUtils.readFile2String(new File(FilePath.DIR_TMP, "app_config.json"), "UTF-8");
            JSONObject jsonObject = new JSONObject(string);
            // Uses the build_time field as a long version; failures give -1.
            version = jsonObject.optLong("build_time", -1L);
        } catch (Exception e) {
            L.d(TAG, "getSkinVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }
}
