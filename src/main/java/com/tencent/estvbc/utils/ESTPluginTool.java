/*
 * Loads the local switch settings and picks the HTTP environment for the SDK. readLocalSwitch
 * reads JSON from a content provider and falls back to a release default.
 * readLocalSwitchBeanInFile lets the debug config file written by the game callers override some
 * of those settings. initHttpEnv turns the result, together with the init parameters, into the
 * global request host.
 */
package com.tencent.estvbc.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.estvbc.Environment;
import com.tencent.estvbc.SettingConstants;
import com.tencent.estvbc.httprequest.BaseRequest;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.shadow.common.LocalSwitchBean;

import java.io.File;

import org.json.JSONObject;

public class ESTPluginTool {
    private static final String TAG = "bcsdk_ESTPluginTool";

    /**
     * 初始化
     */
    public static LocalSwitchBean readLocalSwitch(Context bctx) {
        L.d(TAG, "start initSwitch");
        LocalSwitchBean bean;
        try {
            // With SettingConstants.PLUGIN empty, a fixed demo file provider URI is used;
            // otherwise the URI comes from SettingConstants.CFG.
            Uri uri = SettingConstants.PLUGIN.isEmpty()
                    ? Uri.parse("content://com.tencent.estvbc.demo.fileprovider/cfg/estvbc-cfg.txt")
                    : Uri.parse(SettingConstants.CFG);
            String localJson = FileUtils.readInputStream2String(bctx.getContentResolver().openInputStream(uri));
            L.d(TAG, "local switch: " + localJson);
            // Empty content and any read or parse exception both give the default bean, so a bean
            // is returned even when the provider is unavailable.
            if (StringUtils.isEmpty(localJson)) bean = newDefaultSwitch();
            else bean = GsonUtils.fromJson(localJson, LocalSwitchBean.class);
        } catch (Exception e) {
            bean = newDefaultSwitch();
            L.e(TAG, "initSwitch error:" + e.getMessage());
        }
        L.d(TAG, "return = " + bean.toString());
        return bean;
    }

    /**
     * Mutates and returns the given bean; when the debug file is missing or empty, the bean comes
     * back unchanged.
     */
    public static LocalSwitchBean readLocalSwitchBeanInFile(LocalSwitchBean bean) {
        String debugConfig = FileUtils.readFile2String(new File(FilePath.DIR_ROOT, SPUtils.DEBUG_CONFIG_IN_GAME), "UTF-8");
        if (!TextUtils.isEmpty(debugConfig)) {
            //debug
            bean = replaceDebugConfigToLocal(debugConfig, bean);
        } else {
            //local
            L.d(TAG, "debugConfig is empty!");
        }
        L.d(TAG, "return = " + bean.toString());
        return bean;
    }
    /**
     * 用debug文件定制的配置，覆盖本地配置
     */
    private static LocalSwitchBean replaceDebugConfigToLocal(String debugConfig, LocalSwitchBean bean) {
        try {
            L.d(TAG, "replaceDebugConfigToLocal : " + debugConfig);
            JSONObject jsonObject = new JSONObject(debugConfig);
            // Boolean keys are copied only when true, so the debug file can switch Debug,
            // isUseTestIP and isLocalUpdate on but never off.
            if (jsonObject.optBoolean("Debug")) {
                bean.Debug = jsonObject.optBoolean("Debug");
            }

            if (jsonObject.optBoolean("isUseTestIP")) {
                bean.isUseTestIP = jsonObject.optBoolean("isUseTestIP");
            }

            if (jsonObject.optBoolean("isLocalUpdate")) {
                bean.isPluginLocalUpdate = jsonObject.optBoolean("isLocalUpdate");
            }

            // -1 doubles as "absent", so a file that sets environment to -1 leaves the local
            // value.
            if (jsonObject.optInt("environment", -1) != -1) {
                bean.environment = jsonObject.optInt("environment");
            }

            // The file is deleted after one use unless it sets isActiveOnce to false; if parsing
            // fails, the file is kept.
            boolean isDown = jsonObject.optBoolean("isActiveOnce", true);
            if (isDown) {
                //获取成功，清除本地防止重复获取
                FileUtils.deleteFile(new File(FilePath.DIR_ROOT, SPUtils.DEBUG_CONFIG_IN_GAME));
            }
        } catch (Exception e) {
            L.e(TAG, "parseDebugConfig error : " + e.getMessage());
        }
        return bean;
    }

    private static LocalSwitchBean newDefaultSwitch() {
        LocalSwitchBean bean = new LocalSwitchBean();
        bean.environment = Environment.RELEASE.ID;
        return bean;
    }

    /**
     * 初始化http通信环境
     *
     * @return 环境ID
     */
    public static int initHttpEnv(LocalSwitchBean mLocalSwitch, InitParamBean mInitParamBean) {
        // Precedence, lowest to highest: release, then test when isDebug is "1", then the local
        // switch environment when its Debug flag is on. For example, isDebug "1" with Debug true
        // and environment set to the release id ends on release.
        Environment environment = Environment.getEnv(Environment.RELEASE.ID);
        if (mInitParamBean.isDebug != null && TextUtils.equals("1", mInitParamBean.isDebug)) {
            environment = Environment.getEnv(Environment.TEST.ID);
        }
        if (mLocalSwitch.Debug) {
            environment = Environment.getEnv(mLocalSwitch.environment);
        }
        // This is a static field, so the chosen host applies to every BaseRequest in the process.
        BaseRequest.HTTP_HOST = environment.getHttpIP();
        L.d(TAG, "init Env :" + BaseRequest.HTTP_HOST);
        return environment.ID;
    }
}
