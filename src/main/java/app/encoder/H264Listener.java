/*
 * Receives encoded H.264 output: SPS/PPS on each format change, then frames with relative
 * millisecond timestamps and a keyframe flag.
 */
package app.encoder;

import java.nio.ByteBuffer;

public interface H264Listener {
    void onSpsPpsData(ByteBuffer sps, ByteBuffer pps);

    void onH264Data(ByteBuffer buffer, int length, long pts, boolean keyFrame);
}
