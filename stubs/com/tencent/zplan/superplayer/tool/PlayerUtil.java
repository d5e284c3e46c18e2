// Stand-in for the zplan SuperPlayer tool (outside code): pixel-format helpers.
package com.tencent.zplan.superplayer.tool;

public class PlayerUtil {
    public static final PlayerUtil INSTANCE = new PlayerUtil();

    /** Swaps the R and B byte of every 4-byte pixel in place and returns the same array. */
    public byte[] convertRGBA2BGRA(byte[] rgba) {
        if (rgba == null) {
            return null;
        }
        for (int i = 0; i + 3 < rgba.length; i += 4) {
            byte r = rgba[i];
            rgba[i] = rgba[i + 2];
            rgba[i + 2] = r;
        }
        return rgba;
    }
}
