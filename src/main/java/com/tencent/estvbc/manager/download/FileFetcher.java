/*
 * Template for obtaining a versioned resource file. Subclasses supply the local path, asset name,
 * source path, version reader and update-config text. start then decides whether to seed, keep or
 * replace the local copy. The result goes to the Callback registered by setCallback, which must be
 * set before start because every outcome reads mCallback at that moment. When a download is
 * needed, the callback fires later from the HTTP callback instead of within start.
 */
package com.tencent.estvbc.manager.download;

import android.content.Context;

import com.tencent.estvbc.http.HttpClient;
import com.tencent.estvbc.http.HttpFileCallback;
import com.tencent.estvbc.manager.bean.UpdateCfg;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.FilePath;
import com.tencent.estvbc.utils.FileUtils;
import com.tencent.estvbc.utils.GsonUtils;
import com.tencent.estvbc.utils.L;
import com.tencent.estvbc.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public abstract class FileFetcher {
    public static final String TAG = "bcsdk_FileDownloader";

    /**
     * resourceType 1 seeds a missing local file from the assets under fileName(), and 2 copies it
     * from fromGameFilePath(). Any other value seeds nothing, and an existing local file is never
     * overwritten here.
     */
    public void start(Context context, int resourceType) {

        File localFile = localFile();
        if (!localFile.exists()) {
            L.d(TAG, "resourceMode = " + resourceType);
            if (resourceType == 1) {
                copyFromAssets(context, fileName(), localFile);
            } else if (resourceType == 2) {
                copyFromPath(fromGameFilePath(), localFile);
            }
        }

        File pluginFile = localFile;
        // The local version is compared with the remote config. Example: local 3 and cfg ver 5
        // starts a download, and start returns without calling back. cfg ver 3 or lower reports
        // the local file with version 3.
        long version = getFileVersion(pluginFile);

        String cfg = updateCfg();
        if (StringUtils.isNotEmpty(cfg)) {
            UpdateCfg updateCfg = GsonUtils.fromJson(cfg, UpdateCfg.class);
            if (updateCfg.ver > version) {
                download(updateCfg);
                return;
            } else {
                L.d(TAG, "now " + "version is newest: " + updateCfg.ver);
            }
        } else {
            // The unknown-version check runs only when no update config exists, because then the
            // local file is the only possible source.
            if (version == ESTUtil.VERSION_UNKNOWN) {
                if (mCallback != null) {
                    mCallback.onFail("PluginFile not found!");
                }
                return;
            }
        }
        if (mCallback != null) {
            mCallback.onSuccess(pluginFile, version);
        }
    }


    /**
     * Writes the body to a random name under FilePath.DIR_TMP. It is copied over localFile() only
     * when its SHA-256 string matches cfg.hash, so a body with a different hash never replaces the
     * existing file.
     */
    private void download(final UpdateCfg cfg) {
        L.d(TAG, "download:" + cfg.toString());
        final File destFile = new File(FilePath.DIR_TMP, UUID.randomUUID().toString());
        HttpClient.getInstance().download(cfg.url, new HttpFileCallback() {
            @Override
            public void onSuccess(byte[] result) {
                FileUtils.byteArray2File(result, destFile);
                String hash = FileUtils.getFileHash256ToString(destFile);
                // cfg.hash is the receiver, so a null cfg.hash throws here. The comparison is
                // case-sensitive, so the configured hex must match the case getFileHash256ToString
                // produces.
                if (cfg.hash.equals(hash)) {
                    FileUtils.copyFile(destFile, localFile());
                    if (mCallback != null) {
                        mCallback.onSuccess(localFile(), cfg.ver);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onFail("downloadPlugin，hash wrong:" + hash);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onFail("downloadPlugin， code = " + errorCode + ",errorMsg =" + errorMsg);
                }
            }
        });
    }


    /**
     * An IOException, such as a missing asset, is only printed, and the local file stays absent.
     */
    private void copyFromAssets(Context context, String assetName, File destFile) {
        L.d(TAG, String.format("copyFromAssets: assetsName = %s, destFile = %s", assetName, destFile.getPath()));
        InputStream assetsIn;
        try {
            assetsIn = context.getAssets().open(assetName);
            FileUtils.writeFileFromIS(destFile, assetsIn, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFromPath(String path, File destFile) {
        L.d(TAG, String.format("copyFromGame: srcFile = %s, destFile = %s", path, destFile.getPath()));
        File pluginFile = new File(path);
        FileUtils.copyFile(pluginFile, destFile);
    }

    /**
     * Single listener; while it is null, every result is dropped silently.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onSuccess(File file, long version);

        void onFail(String errorMsg);
    }


    /**
     * The hooks are package-private, so subclasses must live in this package.
     */
    abstract String fileName();

    abstract File localFile();

    abstract long getFileVersion(File file);

    abstract String updateCfg();

    abstract String fromGameFilePath();
}
