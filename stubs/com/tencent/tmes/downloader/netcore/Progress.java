// Stand-in for the PRDownloader engine bundled under this name (outside code): bytes done and total.
package com.tencent.tmes.downloader.netcore;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
