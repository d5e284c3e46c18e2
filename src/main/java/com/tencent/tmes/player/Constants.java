package com.tencent.tmes.player;

/** Stream URL formats and video source types used by the player. */
public class Constants {

    public static final String URL_TYPE_FLV = "flv";
    public static final String URL_TYPE_HLS = "hls";
    /**
     * playTxVideo and address play in SuperPlayer both use this as the stream format.
     */
    public static final String URL_TYPE_DEF = URL_TYPE_FLV;

    public static class VidType {
        public static final int TX_VIDEO    = 1;
        public static final int TX_CLOUD    = 2;
    }
}
