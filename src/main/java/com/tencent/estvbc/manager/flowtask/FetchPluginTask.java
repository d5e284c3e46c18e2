/*
 * Flow step that fills InitData.pluginZipFile and pluginVersion and then calls dispatcher.next().
 * When localSwitch.Debug and isPluginLocalUpdate are both set, it first tries a plugin supplied
 * through a URI and copies it into the cache directory. Any failure on that path falls through to
 * the normal path. The normal path runs PluginFileFetcher seeded from assets. If the fetcher
 * fails, it reuses an existing FilePath.FILE_PLUGIN before reporting
 * ERRCODE_PLUGIN_DOWNLOAD_FAILED. Normal-path outcomes are tracked as box_tv_getplugin events with
 * the elapsed time.
 */
package com.tencent.estvbc.manager.flowtask;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.tencent.box.trackLite.Track;
import com.tencent.estvbc.SettingConstants;
import com.tencent.estvbc.host.flowTaskLib.FlowRecord;
import com.tencent.estvbc.host.flowTaskLib.FlowTask;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.manager.download.FileFetcher;
import com.tencent.estvbc.manager.download.PluginFileFetcher;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.FilePath;
import com.tencent.estvbc.utils.FileUtils;
import com.tencent.estvbc.utils.L;

import java.io.File;
import java.io.InputStream;

public class FetchPluginTask extends FlowTask<InitData> implements FlowRecord {

    private static final String TAG = "bcsdk_FetchPluginTask";
    /**
     * Needed beyond process() for the content resolver, the cache dir, getPluginFileUri and the
     * fetcher's asset copy.
     */
    private final Context mContext;

    public FetchPluginTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "FetchPluginTask start...");
        long startTime = System.currentTimeMillis();

        // Both flags must be true; Debug alone does not enable the local override.
        if (data.localSwitch.Debug && data.localSwitch.isPluginLocalUpdate) {
            L.d(TAG, "localSwitch.isPluginLocalUpdate: " + true);

            InputStream pluginIn = null;
            try {
                Uri pluginUri;
                // A non-empty SettingConstants.PLUGIN overrides the source on every API level.
                // Otherwise, API 30 and above look in the app's external files directory, and
                // older levels use a fixed content URI.
                if (Build.VERSION.SDK_INT >= 30) {
                    if (SettingConstants.PLUGIN.isEmpty()) {
                        // A null result makes openInputStream below fail; that failure is caught,
                        // so the flow falls back to the fetcher.
                        pluginUri = getPluginFileUri(mContext);
                    } else {
                        pluginUri = Uri.parse(SettingConstants.PLUGIN);
                    }
                } else {
                    if (SettingConstants.PLUGIN.isEmpty()) {
                        pluginUri = Uri.parse("content://com.tencent.estvbc.demo.fileprovider/plugin/estvbc-plugin.zip");
                    } else {
                        pluginUri = Uri.parse(SettingConstants.PLUGIN);
                    }
                }
                L.d(TAG, "pluginUri = " + pluginUri);

                pluginIn = mContext.getContentResolver().openInputStream(pluginUri);
                // Uses a fixed cache name, so each run overwrites the previous local copy. The
                // exists check keeps a failed write from being reported as success.
                File pluginLocalFile = new File(mContext.getCacheDir(), "estvbc-plugin-local.zip");
                FileUtils.writeFileFromIS(pluginLocalFile, pluginIn, false);

                if (pluginLocalFile.exists()) {
                    data.pluginVersion = ESTUtil.getPluginVersion(pluginLocalFile);
                    data.pluginZipFile = pluginLocalFile;
                    L.d(TAG, "local plugin file exists, pluginVersion = " + data.pluginVersion);
                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                L.e(TAG, "加载本地插件失败:" + e.getMessage());
            } finally {
                // Runs on every path, including the early return after next().
                FileUtils.closeIO(pluginIn);
            }
        }

        // The fetcher is started with resource type 1, so it seeds only from assets and never from
        // initParamBean.pluginPath.
        FileFetcher pluginDownloader = new PluginFileFetcher();
        pluginDownloader.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File pluginZipFile, long pluginVersion) {
                L.d(TAG, "PluginFile download success, version = " + pluginVersion);

                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                data.pluginVersion = pluginVersion;
                data.pluginZipFile = pluginZipFile;

                dispatcher.next();
            }

            @Override
            public void onFail(String errorMsg) {
                L.d(TAG, "PluginFile download fail, error = " + errorMsg);

                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), errorMsg));

                // Falls back to whatever plugin file is already on disk, for example after a hash
                // mismatch or network error. Its version is re-read from the file rather than
                // taken from the failed config.
                File localFile = FilePath.FILE_PLUGIN;
                if (localFile.exists()) {
                    L.d(TAG, "PluginFile download fail, use local: " + localFile.getPath());

                    data.pluginVersion = ESTUtil.getPluginVersion(localFile);
                    data.pluginZipFile = localFile;

                    dispatcher.next();
                } else {
                    dispatcher.error(FlowTaskResult.ErrCode.ERRCODE_PLUGIN_DOWNLOAD_FAILED.getValue(), errorMsg);
                }
            }
        });
        // Called only after setCallback, because FileFetcher reads mCallback when each outcome is
        // decided.
        pluginDownloader.start(mContext, 1);
    }

    /**
     * Returns a file Uri for estvbc-plugin.zip in the app-specific external files directory.
     * Returns null when that directory is unavailable or the file is missing.
     */
    public Uri getPluginFileUri(Context context) {
        File filesDir = context.getExternalFilesDir(null); // 获取外部存储的私有目录
        if (filesDir != null) {
            File file = new File(filesDir, "estvbc-plugin.zip");
            // 检查文件是否存在
            if (file.exists()) {
                // 获取文件的 URI
                return Uri.fromFile(file);
            }
        }
        return null;
    }
}
