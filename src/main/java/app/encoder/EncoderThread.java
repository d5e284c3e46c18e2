/*
 * Runs an H.264 encoder's control work on a dedicated looper thread. The constructor starts that
 * thread and blocks until run() has created an EncoderHandler and set ready. setBitrate and
 * requestKeyframe post messages to the handler. A stop message drains the remaining output,
 * releases the codec and surface and quits the looper, after which run() resets the shared flags.
 * The lock guards ready, running and handler between callers and the encoder thread.
 */
package app.encoder;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.ref.WeakReference;

public class EncoderThread implements Runnable {
    private static final String TAG = "WXGameLive";

    /**
     * Message codes handled by EncoderHandler; any other code makes handleMessage throw.
     */
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_BITRATE = 3;
    private static final int MSG_REQUEST_KEYFRAME = 4;

    public H264Encoder encoder;

    public Object lock = new Object();
    /**
     * Created on the encoder thread, so it is bound to that thread's looper; it is volatile so
     * callers see it once the handshake ends.
     */
    public volatile EncoderHandler handler;
    public boolean ready = false;
    public boolean running = false;
    
    /**
     * Blocks the caller until the encoder thread signals readiness. An interrupt during the wait
     * is swallowed and the wait resumes.
     */
    public EncoderThread(H264Encoder encoder) {
        Log.d(TAG, "Encoder: startRecording()");
        this.encoder = encoder;
        synchronized (lock) {
            if (running) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "TextureEncoder").start();
            while (!ready)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException ie) {}
            }
        }
    }

    /**
     * Does nothing before the thread is ready or after it has stopped. The value goes to the
     * codec's bitrate parameter unchanged, in bits per second, unlike the kbps argument of the
     * H264Encoder constructor.
     */
    public void setBitrate(int bitrate){
        synchronized (lock) {
            if(!ready)
            {
                return;
            }
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_BITRATE, bitrate, 0));
    }

    public void requestKeyframe(boolean followByRepeatIfVeryEarly){
        Log.d(TAG, "requestKeyframe");
        synchronized (lock) {
            if(!ready)
            {
                return;
            }
        }
        handler.sendMessage(handler.obtainMessage(MSG_REQUEST_KEYFRAME));
        // Adds requests at 200, 400 and 600 ms after the immediate one, so up to four sync-frame
        // requests reach the codec.
        if(followByRepeatIfVeryEarly){
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REQUEST_KEYFRAME), 200L);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REQUEST_KEYFRAME), 400L);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REQUEST_KEYFRAME), 600L);
        }
    }

    @Override
    public void run() {
        // Prepare a looper so handler can receive messages
        Looper.prepare();
        // The handler is created inside the lock and notify comes only after ready is set, so the
        // waiting constructor wakes once the handler is usable.
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        // Run loop until finished
        Looper.loop();
        Log.d(TAG, "Encoder thread exiting");

        // Reached only after the looper quits, which the stop message triggers.
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    public static class EncoderHandler extends Handler {
        /**
         * Weak, so pending messages do not keep the EncoderThread alive; once it is collected,
         * messages are dropped with a warning.
         */
        public WeakReference<EncoderThread> encoderRef;

        public EncoderHandler(EncoderThread encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            EncoderThread encoderThread = encoderRef.get();
            if (encoderThread == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_SET_BITRATE:
                    int bitrate = msg.arg1;
                    android.util.Log.i(TAG, "changeBitrate: " + bitrate);
                    // Runtime codec parameters need API 19, so on older devices this request has
                    // no effect.
                    if (encoderThread.encoder.encoding && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Bundle param = new Bundle();
                        param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
                        encoderThread.encoder.codec.setParameters(param);
                    }
                    break;
                case MSG_REQUEST_KEYFRAME:
                    if (encoderThread.encoder.encoding && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Bundle param = new Bundle();
                        param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        encoderThread.encoder.codec.setParameters(param);
                    }
                    break;
                case MSG_FRAME_AVAILABLE:
                    encoderThread.encoder.drainOutput(false);
                    break;

                case MSG_STOP_RECORDING:
                    Log.d(TAG, "handleStopRecording");
                    // Draining with end-of-stream first delivers the remaining frames to the
                    // listener, before the codec is stopped and released.
                    encoderThread.encoder.drainOutput(true);
                    H264Encoder encoder = encoderThread.encoder;
                    if (encoder.encoding && encoder.codec != null) {
                        encoder.codec.stop();
                        encoder.codec.release();
                        encoder.codec = null;
                    }
                    if (encoder.inputSurface != null) {
                        encoder.inputSurface.release();
                        encoder.inputSurface = null;
                    }
                    encoder.outputBuffer = null;
                    encoder.encoding = false;
                    encoderThread.encoder = null;
                    Looper.myLooper().quit();
                    break;

                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

}
