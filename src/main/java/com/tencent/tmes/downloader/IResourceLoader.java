/*
 * Contract for a resource downloader: init with a context, base directory and concurrency limit,
 * then queue single or batch URL loads that report through a callback.
 */
package com.tencent.tmes.downloader;

import android.content.Context;

import java.util.List;

/**
 * 资源下载器接口
 */
interface IResourceLoader {

    void init(Context context, String baseDir, int maxConcurrencyTask);

    void release();

    void preloadResourceWithUrls(List<String> urls, String baseDir, TMESDownloader.TMESDownloadCallback callback);

    void loadResourceWithUrl(String url, String baseDir, TMESDownloader.TMESDownloadCallback callback);

    void cancelAll();

    void pauseAll();

    void resumeAll();
}
