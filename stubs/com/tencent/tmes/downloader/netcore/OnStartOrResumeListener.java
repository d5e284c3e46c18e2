// Stand-in for the PRDownloader engine bundled under this name (outside code): called when a download starts.
package com.tencent.tmes.downloader.netcore;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
