// Stand-in for the PRDownloader engine bundled under this name (outside code): the result of one download.
package com.tencent.tmes.downloader.netcore;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
