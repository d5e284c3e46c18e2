/*
 * Maps the SDK and env config file names to their two sources: a file under the game resource path
 * and an app asset of the same name.
 */
package com.tencent.tme.live.framework.res;

import android.content.Context;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResConfigInfo {

    private static final String SDK_CONF_FILE_NAME = "TMES_SDK_Config.json";
    private static final String ENV_CONF_FILE_NAME = "TMES_ENV_Config.json";

    public static File getLocalSDKConfig() {
        return getLocalConfig(SDK_CONF_FILE_NAME);
    }

    public static InputStream getAssetsSDKConfig(Context context) throws IOException {
        return getAssetsConfig(context, SDK_CONF_FILE_NAME);
    }

    public static File getLocalEnvConfig() {
        return getLocalConfig(ENV_CONF_FILE_NAME);
    }

    public static InputStream getAssetsEvnConfig(Context context) throws IOException {
        return getAssetsConfig(context, ENV_CONF_FILE_NAME);
    }

    private static File getLocalConfig(String fileName) {
        GameBean gameBean = Globals.getGameBeanSafe();
        // The || short-circuits, so resourcePath is read only after Globals reports the game bean
        // valid.
        final boolean isInValid = !Globals.isGameBeanValid()
            || gameBean.resourcePath == null;
        if (isInValid) {
            return null;
        }

        // For example, the SDK config resolves to <resourcePath>/config/TMES_SDK_Config.json;
        // returning null when it is absent makes the visitor treat the local config as empty.
        final String cachePath = gameBean.resourcePath + "/config/" + fileName;
        File configFile = new File(cachePath);
        if (!configFile.exists()) {
            return null;
        }

        return configFile;
    }

    /**
     * AssetManager.open throws IOException when the asset is missing; the visitor's loader catches
     * it.
     */
    private static InputStream getAssetsConfig(Context context, String fileName) throws IOException {
        return context.getAssets()
            .open(fileName);
    }

}
