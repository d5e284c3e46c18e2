// Stand-in for Tencent's SuperPlayer SDK (outside code): what the player opens (a URL or a video id).
package com.tencent.superplayer.api;

import com.tencent.thumbplayer.api.proxy.TPDownloadParamData;

public class SuperPlayerVideoInfo {
    final String url;
    final int format;
    final String vid;
    String requestDefinition;
    int requestedFormat;
    TPDownloadParamData downloadParam;
    String loginCookie;
    boolean disableCache;
    String fileId;

    SuperPlayerVideoInfo(String url, int format, String vid) {
        this.url = url;
        this.format = format;
        this.vid = vid;
    }

    public void setRequestDefinition(String definition) {
        requestDefinition = definition;
    }

    public void setFormat(int format) {
        requestedFormat = format;
    }

    public void setTPDownloadParamData(TPDownloadParamData param) {
        downloadParam = param;
    }

    public void setTVideoLoginCookie(String cookie) {
        loginCookie = cookie;
    }

    public void setIsDisableTVideoCache(boolean disable) {
        disableCache = disable;
    }

    public void setFileId(String id) {
        fileId = id;
    }
}
