// Stand-in for Tencent's SuperPlayer SDK (outside code): options for opening a player (frame output).
package com.tencent.superplayer.api;

public class SuperPlayerOption {
    public boolean enableAudioFrameOutput;
    public boolean enableVideoFrameOutput;
    public boolean accurateSeekOnOpen;

    public static SuperPlayerOption obtain() {
        return new SuperPlayerOption();
    }
}
