/*
 * Robolectric test of EncoderThread draining an H264Encoder. ShadowMediaCodec is set up as a
 * pass-through video/avc encoder, so bytes queued as input come back unchanged as output. The test
 * fills the input buffers itself, in place of the input surface. It checks that the listener gets
 * SPS/PPS first, then each frame with its timestamp made relative to the first frame in
 * milliseconds, and that end of stream shuts the encoder and thread down.
 */
package app.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EncoderThreadTest {

    /**
     * Queues a 5-byte frame: the 0,0,0,1 start code, then one marker byte that the listener reads
     * back at index 4.
     */
    private static void frame(MediaCodec codec, int value, long ptsUs, int flags) {
        int index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(new byte[]{0, 0, 0, 1, (byte) value});
        codec.queueInputBuffer(index, 0, 5, ptsUs, flags);
    }

    /**
     * Posts a marker to the thread's handler and waits up to 5 s for it. The handler runs messages
     * in order, so everything posted earlier has run by then.
     */
    private static void await(EncoderThread thread) throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        thread.handler.post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void encodesFramesDeliversSpsPpsAndStops() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        List<String> events = new CopyOnWriteArrayList<>();
        H264Encoder encoder = new H264Encoder(32, 32, 500, 15, 1, new H264Listener() {
            @Override
            public void onSpsPpsData(ByteBuffer sps, ByteBuffer pps) {
                events.add("spspps " + sps.capacity() + " " + pps.capacity());
            }

            @Override
            public void onH264Data(ByteBuffer buffer, int length, long pts, boolean keyFrame) {
                events.add("frame " + buffer.get(4) + " " + length + " " + pts + " " + keyFrame);
            }
        });
        assertTrue(encoder.encoding);
        // the encoder's SPS/PPS come with its first output format
        MediaFormat format = ReflectionHelpers.getField(Shadow.extract(encoder.codec), "pendingOutputFormat");
        // csd-0 is 6 bytes and csd-1 is 5, which the listener reports as buffer capacities, giving
        // "spspps 6 5".
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 1}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68}));

        // what the input surface hands the codec: a keyframe, then a frame 100 ms later
        frame(encoder.codec, 7, 5_000_000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        frame(encoder.codec, 8, 5_100_000, 0);
        EncoderThread thread = new EncoderThread(encoder);
        thread.setBitrate(800_000);
        thread.requestKeyframe(false);
        thread.handler.sendEmptyMessage(2);
        await(thread);
        assertEquals("spspps 6 5", events.get(0));
        assertEquals("frame 7 5 0 true", events.get(1));
        // 5_100_000 µs minus the first frame's 5_000_000 µs is 100_000 µs, reported as 100.
        assertEquals("frame 8 5 100 false", events.get(2));

        frame(encoder.codec, 9, 5_200_000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        thread.handler.sendEmptyMessage(1);
        // Polls up to 500 times, 10 ms apart (about 5 s), for the thread to stop after the
        // end-of-stream frame and message 1.
        for (int i = 0; i < 500 && thread.running; i++) {
            Thread.sleep(10);
        }
        assertEquals("frame 9 5 200 false", events.get(3));
        assertFalse(thread.running);
        assertFalse(encoder.encoding);
        assertNull(encoder.codec);
        assertNull(thread.handler);
    }
}
