// Stand-in for ThumbPlayer's video frame (outside code): the pixel planes a player hands out.
package com.tencent.thumbplayer.api;

public class TPVideoFrameBuffer {
    public byte[][] data;
    public int[] lineSize;
    public int format;
    public int srcWidth;
    public int srcHeight;
    public int dstWidth;
    public int dstHeight;
    public int rotation;
    public int trackID;
    public int flags;
    public long ptsMs;
}
