// Stand-in for Tencent's SuperPlayer SDK (outside code): what the player opens (a URL or a video id).
package com.tencent.superplayer.api;

public class SuperPlayerVideoInfo {
    final String url;
    final int format;
    final String vid;
    String requestDefinition;

    SuperPlayerVideoInfo(String url, int format, String vid) {
        this.url = url;
        this.format = format;
        this.vid = vid;
    }

    public void setRequestDefinition(String definition) {
        requestDefinition = definition;
    }
}
