// Stand-in for Tencent's SuperPlayer SDK (outside code): what the player knows of the opened media.
package com.tencent.superplayer.player;

public class MediaInfo {
    private final int videoFps;

    public MediaInfo(int videoFps) {
        this.videoFps = videoFps;
    }

    public int getVideoFps() {
        return videoFps;
    }
}
