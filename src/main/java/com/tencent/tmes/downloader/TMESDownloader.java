/*
 * Process-wide singleton front for resource downloads: every IResourceLoader method, from init and
 * release to the load, preload and bulk cancel, pause and resume calls, is passed unchanged to one
 * PRDownloaderImpl created with the instance.
 */
package com.tencent.tmes.downloader;

import android.content.Context;

import java.util.List;

/**
 * 资源下载入口，文件保存在 baseDir/v版本号/MD5(url)，回调在主线程
 */
public class TMESDownloader implements IResourceLoader {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TMESDownloader instance;
    /**
     * Created once per TMESDownloader; because getInstance hands out a single instance, all
     * callers share this loader.
     */
    private final IResourceLoader loader = new PRDownloaderImpl();

    public interface TMESDownloadCallback {
        /**
         * Receives a status code, a message and the DownloadTask the result belongs to.
         */
        void onCallback(int code, String msg, DownloadTask task);
    }

    public static TMESDownloader getInstance() {
        if (instance == null) {
            synchronized (TMESDownloader.class) {
                if (instance == null) {
                    instance = new TMESDownloader();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, String baseDir, int maxConcurrencyTask) {
        loader.init(context, baseDir, maxConcurrencyTask);
    }

    @Override
    public void release() {
        loader.release();
    }

    @Override
    public void preloadResourceWithUrls(List<String> urls, String baseDir, TMESDownloadCallback callback) {
        loader.preloadResourceWithUrls(urls, baseDir, callback);
    }

    @Override
    public void loadResourceWithUrl(String url, String baseDir, TMESDownloadCallback callback) {
        loader.loadResourceWithUrl(url, baseDir, callback);
    }

    @Override
    public void cancelAll() {
        loader.cancelAll();
    }

    @Override
    public void pauseAll() {
        loader.pauseAll();
    }

    @Override
    public void resumeAll() {
        loader.resumeAll();
    }
}
