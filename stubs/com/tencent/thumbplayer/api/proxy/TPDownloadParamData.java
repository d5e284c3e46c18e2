// Stand-in for ThumbPlayer's download-proxy parameters (outside code): made with a download type,
// which the stand-in player does not use.
package com.tencent.thumbplayer.api.proxy;

public class TPDownloadParamData {
    public TPDownloadParamData(int dlType) {
    }
}
