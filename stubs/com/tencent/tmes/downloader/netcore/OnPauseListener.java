// Stand-in for the PRDownloader engine bundled under this name (outside code): called when a download is paused.
package com.tencent.tmes.downloader.netcore;

public interface OnPauseListener {
    void onPause();
}
