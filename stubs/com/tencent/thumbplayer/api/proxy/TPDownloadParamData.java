// Stand-in for ThumbPlayer's download-proxy parameters (outside code): the download type.
package com.tencent.thumbplayer.api.proxy;

public class TPDownloadParamData {
    private final int dlType;

    public TPDownloadParamData(int dlType) {
        this.dlType = dlType;
    }

    public int getDlType() {
        return dlType;
    }
}
