// Stand-in for the PRDownloader engine bundled under this name (outside code): download progress.
package com.tencent.tmes.downloader.netcore;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
