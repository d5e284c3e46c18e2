// Stand-in for ThumbPlayer's player (outside code): decodes nothing. It walks through the player
// states and, when started, hands out one silent audio frame of the sample rate, frame size and
// channel layout set as optional params (302, 303, 301; 0 keeps 44100 Hz, 1024 samples, stereo).
// States are numbered so that state - 1 is the engine's status (1 idle ... 9 error).
package com.tencent.thumbplayer.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fakes playback on a main-thread Handler. prepareAsync needs a URL and posts the move to
 * PREPARED. Each start in PREPARED, PAUSED or STARTED posts one silent frame of two bytes per
 * sample; any other state reports error 1/1001 with the state. Frame fields come from long params
 * 300 to 303 above zero, else defaults: with 1024 samples, layout 3 (two channels) and 44100 Hz, a
 * frame is 4096 bytes and moves the position 23 ms. Seeks clamp to 0 to 60000 ms and post
 * completion, and the duration is 60000 ms once prepared. Reset clears URL, position and params;
 * release also drops the listeners.
 */
class TPStandInPlayer implements ITPPlayer {
    static final int IDLE = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5, STOPPED = 7, ERROR = 9;
    static final long MEDIA_DURATION_MS = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TPOptionalParam> params = new HashMap<>();
    private final TPTrackInfo[] tracks = {new TPTrackInfo("video", TPTrackInfo.MEDIA_TYPE_VIDEO, true),
            new TPTrackInfo("audio", TPTrackInfo.MEDIA_TYPE_AUDIO, true)};
    private int state = IDLE;
    private String url;
    private long positionMs;
    private ITPPlayerListener.IOnStateChangeListener stateListener;
    private ITPPlayerListener.IOnPreparedListener preparedListener;
    private ITPPlayerListener.IOnAudioFrameOutputListener audioListener;
    private ITPPlayerListener.IOnErrorListener errorListener;
    private ITPPlayerListener.IOnSeekCompleteListener seekListener;

    private void setState(int next) {
        int pre = state;
        state = next;
        if (stateListener != null && pre != next) {
            stateListener.onStateChange(pre, next);
        }
    }

    @Override
    public void setDataSource(String url) {
        this.url = url;
    }

    @Override
    public void prepareAsync() {
        if (url == null) {
            throw new IllegalStateException("no data source");
        }
        setState(PREPARING);
        handler.post(() -> {
            if (state != PREPARING) {
                return;
            }
            setState(PREPARED);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    @Override
    public void start() {
        if (state != PREPARED && state != PAUSED && state != STARTED) {
            if (errorListener != null) {
                errorListener.onError(this, 1, 1001, state, 0);
            }
            return;
        }
        setState(STARTED);
        handler.post(this::outputAudioFrame);
    }

    private void outputAudioFrame() {
        if (state != STARTED || audioListener == null) {
            return;
        }
        TPAudioFrameBuffer frame = new TPAudioFrameBuffer();
        frame.sampleRate = (int) longParam(302, 44100);
        frame.nbSamples = (int) longParam(303, 1024);
        frame.format = (int) longParam(300, 1);
        frame.channelLayout = longParam(301, 3);
        frame.channels = Math.max(1, Long.bitCount(frame.channelLayout));
        int bytes = frame.nbSamples * frame.channels * 2;
        frame.data = new byte[][]{new byte[bytes]};
        frame.size = new int[]{bytes};
        frame.ptsMs = positionMs;
        positionMs += frame.nbSamples * 1000L / frame.sampleRate;
        audioListener.onAudioFrameOut(this, frame);
    }

    private long longParam(int key, long fallback) {
        TPOptionalParam p = params.get(key);
        return p != null && p.isLong && p.longValue > 0 ? p.longValue : fallback;
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            setState(PAUSED);
        }
    }

    @Override
    public void stop() {
        setState(STOPPED);
    }

    @Override
    public void reset() {
        url = null;
        positionMs = 0;
        params.clear();
        setState(IDLE);
    }

    @Override
    public void release() {
        reset();
        stateListener = null;
        preparedListener = null;
        audioListener = null;
        errorListener = null;
        seekListener = null;
    }

    @Override
    public void seekTo(int positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, MEDIA_DURATION_MS));
        handler.post(() -> {
            if (seekListener != null) {
                seekListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public void setLoopback(boolean loop) {
    }

    @Override
    public void setPlaySpeedRatio(float ratio) {
    }

    @Override
    public int getCurrentState() {
        return state;
    }

    @Override
    public long getCurrentPositionMs() {
        return positionMs;
    }

    @Override
    public long getDurationMs() {
        return state >= PREPARED && state != ERROR ? MEDIA_DURATION_MS : 0;
    }

    @Override
    public void selectTrack(int trackIndex, long opaque) {
        if (trackIndex >= 0 && trackIndex < tracks.length) {
            tracks[trackIndex].isSelected = true;
        }
    }

    @Override
    public void deselectTrack(int trackIndex, long opaque) {
        if (trackIndex >= 0 && trackIndex < tracks.length) {
            tracks[trackIndex].isSelected = false;
        }
    }

    @Override
    public TPTrackInfo[] getTrackInfo() {
        return tracks;
    }

    @Override
    public void setPlayerOptionalParam(TPOptionalParam param) {
        if (param != null) {
            params.put(param.key, param);
        }
    }

    @Override
    public void setOnPlayerStateChangeListener(ITPPlayerListener.IOnStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOnPreparedListener(ITPPlayerListener.IOnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(ITPPlayerListener.IOnCompletionListener listener) {
    }

    @Override
    public void setOnAudioFrameOutputListener(ITPPlayerListener.IOnAudioFrameOutputListener listener) {
        audioListener = listener;
    }

    @Override
    public void setOnErrorListener(ITPPlayerListener.IOnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(ITPPlayerListener.IOnInfoListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(ITPPlayerListener.IOnSeekCompleteListener listener) {
        seekListener = listener;
    }
}
