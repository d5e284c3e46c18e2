// Stand-in for the PRDownloader engine bundled under this name (outside code): called when a download is cancelled.
package com.tencent.tmes.downloader.netcore;

public interface OnCancelListener {
    void onCancel();
}
