/*
 * Binds FileFetcher to the skin file. The file lives at FilePath.FILE_SKIN and is seeded from the
 * asset est.skin or from initParamBean.skinPath. Updates come from the auth config key
 * android_skin_update_cfg. Because the hooks read InitData, initParamBean and authInfo must
 * already be set.
 */
package com.tencent.estvbc.manager.download;

import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.FilePath;

import java.io.File;

public class SkinFileFetcher extends FileFetcher {
    @Override
    File localFile() {
        return FilePath.FILE_SKIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.skinPath;
    }

    @Override
    String updateCfg() {
        return ESTUtil.getCfg(InitData.getInstance().authInfo, "android_skin_update_cfg");
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getSkinVersion(file);
    }

    @Override
    String fileName() {
        return "est.skin";
    }
}
