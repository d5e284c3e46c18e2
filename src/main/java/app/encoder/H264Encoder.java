/*
 * Wraps a MediaCodec set up as a surface-input H.264 encoder and forwards its output to an
 * H264Listener. The constructor configures and starts the codec and exposes inputSurface for
 * frames to be drawn into. drainOutput pulls encoded buffers. It sends SPS/PPS on the format
 * change and each frame with a millisecond timestamp relative to the first keyframe. EncoderThread
 * calls drainOutput and, on stop, releases the codec and surface and clears encoding.
 */
package app.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class H264Encoder {
    private static final String TAG = "WXGameLive";

    // variables
    public long ptsBaseUs = 0L;
    /**
     * Becomes true only after the codec has started; drainOutput returns at once while it is
     * false.
     */
    public boolean encoding = false;

    public final H264Listener listener;
    public MediaCodec codec;
    public Surface inputSurface = null;
    public ByteBuffer outputBuffer;
    public byte[] spsData;
    public byte[] ppsData;

    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * bitrate is given in kbps and scaled to bps, so 2000 becomes 2,000,000. Only an IOException
     * from codec setup is caught; it leaves encoding false, so drainOutput does nothing.
     */
    public H264Encoder(int width, int height, int bitrate, int fps, int iFrameInterval, H264Listener listener) {
        final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000); // kbps -> bps
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        Log.d(TAG, "format: " + format.toString());

        this.listener = listener;
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            ptsBaseUs = 0L;
            codec.start();
            // Sized for one raw YUV 4:2:0 frame: 1280x720 gives 1,382,400 bytes. Each encoded
            // frame is copied in, so a frame must fit this capacity.
            outputBuffer = ByteBuffer.allocateDirect(width * height * 3/2); // YUV
            encoding = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * With endOfStream false, it returns as soon as a 10 ms dequeue finds nothing. With true, it
     * signals end of input and keeps polling until a buffer carries the end-of-stream flag.
     */
    public void drainOutput(boolean endOfStream) {
        if (!encoding) return;
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }
        while (true) {
            ByteBuffer[] buffers = codec.getOutputBuffers();
            int i = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (i == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (i == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // output buffers are fetched again at the top of the loop
            } else if (i == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // sps and pps data
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // array() needs array-backed format buffers; the bytes are copied into direct
                // buffers that are handed to the listener.
                spsData = newFormat.getByteBuffer("csd-0").array();
                ppsData = newFormat.getByteBuffer("csd-1").array();

                ByteBuffer spsBuffer = ByteBuffer.allocateDirect(spsData.length);
                ByteBuffer ppsBuffer = ByteBuffer.allocateDirect(ppsData.length);
                spsBuffer.put(spsData);
                ppsBuffer.put(ppsData);
                listener.onSpsPpsData(spsBuffer, ppsBuffer);
            } else if (i < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + i);
            } else { // i >= 0
                ByteBuffer buffer = buffers[i];
                if (buffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + i + " was null");
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was already delivered when we got the
                    // INFO_OUTPUT_FORMAT_CHANGED status. Ignore it.
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (listener != null) {
                        // clear puts each frame at index 0. The byte count is passed separately,
                        // because after put the position sits at the frame size.
                        outputBuffer.clear();

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                            outputBuffer.put(buffer);
                            // A ptsBaseUs of 0 means unset, so the first keyframe with a nonzero
                            // time becomes the base. With a base of 5,000,000 µs, a frame at
                            // 5,033,333 µs gives 33,333/1000 = 33 ms.
                            if (ptsBaseUs == 0) ptsBaseUs = bufferInfo.presentationTimeUs;
                            listener.onH264Data(outputBuffer, bufferInfo.size, (bufferInfo.presentationTimeUs - ptsBaseUs)/1000, true);
                        } else {
                            outputBuffer.put(buffer);
                            listener.onH264Data(outputBuffer, bufferInfo.size, (bufferInfo.presentationTimeUs - ptsBaseUs)/1000, false);
                        }

                    }
                }

                // Each dequeued index goes back to the codec, skipped config buffers included, so
                // output buffers are not exhausted.
                codec.releaseOutputBuffer(i, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }





}
