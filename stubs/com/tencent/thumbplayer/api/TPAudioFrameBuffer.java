// Stand-in for ThumbPlayer's audio frame (outside code): the PCM planes a player hands out.
package com.tencent.thumbplayer.api;

public class TPAudioFrameBuffer {
    public byte[][] data;
    public int[] size;
    public int format;
    public int sampleRate;
    public long channelLayout;
    public int channels;
    public int nbSamples;
    public long ptsMs;
}
