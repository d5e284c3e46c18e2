/*
 * Binds FileFetcher to the plugin archive. The file lives at FilePath.FILE_PLUGIN and is seeded
 * from the asset estvbc-plugin.zip or from initParamBean.pluginPath. Updates come from the auth
 * config key android_broadcasting_plugin_update_cfg. Because updateCfg and fromGameFilePath read
 * InitData, setParams and the auth step must have filled it first.
 */
package com.tencent.estvbc.manager.download;

import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.FilePath;

import java.io.File;

public class PluginFileFetcher extends FileFetcher{
    @Override
    File localFile() {
        return FilePath.FILE_PLUGIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.pluginPath;
    }

    @Override
    String updateCfg() {
        return ESTUtil.getCfg(InitData.getInstance().authInfo, "android_broadcasting_plugin_update_cfg");
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getPluginVersion(file);
    }

    @Override
    String fileName() {
        return "estvbc-plugin.zip";
    }
}
