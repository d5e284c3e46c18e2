// Stand-in for Tencent's SuperPlayer SDK (outside code): what the player opens (a URL or a video id).
package com.tencent.superplayer.api;

import com.tencent.thumbplayer.api.proxy.TPDownloadParamData;

public class SuperPlayerVideoInfo {
    final String url;
    final String vid;
    String requestDefinition;

    SuperPlayerVideoInfo(String url, String vid) {
        this.url = url;
        this.vid = vid;
    }

    public void setRequestDefinition(String definition) {
        requestDefinition = definition;
    }

    public void setFormat(int format) {
    }

    public void setTPDownloadParamData(TPDownloadParamData param) {
    }

    public void setTVideoLoginCookie(String cookie) {
    }

    public void setIsDisableTVideoCache(boolean disable) {
    }

    public void setFileId(String id) {
    }
}
