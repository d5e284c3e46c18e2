// Stand-in for Tencent's SuperPlayer SDK (outside code): a player that decodes nothing. It prepares on
// the main looper, reports a video id's definitions, plays, pauses and keeps its position by the clock.
// Its media is 64x36 at 25 fps; when started with frame output on, it hands out one RGBA video frame
// and one silent audio frame of the sample rate, frame size and layout set as optional params
// (302, 303, 301; 0 keeps 44100 Hz, 1024 samples, stereo).
package com.tencent.superplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.tencent.superplayer.player.MediaInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;
import com.tencent.thumbplayer.api.TPAudioFrameBuffer;
import com.tencent.thumbplayer.api.TPOptionalParam;
import com.tencent.thumbplayer.api.TPTrackInfo;
import com.tencent.thumbplayer.api.TPVideoFrameBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StandInPlayer implements ISuperPlayer {
    private static final String[][] TVIDEO_DEFINITIONS = {{"sd", "270P"}, {"hd", "480P"}, {"shd", "720P"}, {"fhd", "1080P"}};
    private static final int INFO_FIRST_FRAME = 105;
    private static final int INFO_DEFINITION_SWITCHED = 111;
    private static final int INFO_FIRST_AUDIO_DECODER_START = 102;
    private static final int IDLE = 0, PREPARING = 3, PREPARED = 4, PLAYING = 5, PAUSED = 6, STOPPED = 8, ERROR = 9;
    private static final int WIDTH = 64, HEIGHT = 36, FPS = 25;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SuperPlayerVideoInfo videoInfo;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean playing;
    private long positionMs;
    private long playingSince;
    private int session;
    private int state = IDLE;
    private SuperPlayerOption option = SuperPlayerOption.obtain();
    private final Map<Integer, TPOptionalParam> params = new HashMap<>();
    private final TPTrackInfo[] tracks = {new TPTrackInfo("video", TPTrackInfo.MEDIA_TYPE_VIDEO, true),
            new TPTrackInfo("audio", TPTrackInfo.MEDIA_TYPE_AUDIO, true)};

    private OnTVideoNetInfoUpdateListener netInfoListener;
    private OnVideoPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekListener;
    private OnInfoListener infoListener;
    private OnDefinitionInfoListener definitionListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnAudioFrameOutputListener audioListener;
    private OnVideoFrameOutputListener videoListener;

    @Override
    public void openMediaPlayer(Context context, SuperPlayerVideoInfo info, long startPositionMs, SuperPlayerOption option) {
        this.option = option != null ? option : SuperPlayerOption.obtain();
        openMediaPlayer(context, info, startPositionMs);
    }

    @Override
    public void setPlayerOptionalParamList(List<TPOptionalParam> list) {
        for (TPOptionalParam p : list) {
            params.put(p.key, p);
        }
    }

    @Override
    public void openMediaPlayer(Context context, SuperPlayerVideoInfo info, long startPositionMs) {
        final int mySession = ++session;
        state = PREPARING;
        videoInfo = info;
        prepared = false;
        playing = false;
        positionMs = startPositionMs;
        SuperPlayerSDKMgr.log("openMediaPlayer " + (info == null ? null : info.url != null ? info.url : "vid:" + info.vid));
        handler.post(() -> {
            if (mySession != session) {
                return;
            }
            if (videoInfo == null || (TextUtils.isEmpty(videoInfo.url) && TextUtils.isEmpty(videoInfo.vid))) {
                state = ERROR;
                if (errorListener != null) {
                    errorListener.onError(this, 1, 1, 11000001, "no source");
                }
                return;
            }
            if (!TextUtils.isEmpty(videoInfo.vid) && netInfoListener != null) {
                netInfoListener.onTVideoNetInfoUpdate(this, definitionsOf(videoInfo.requestDefinition));
            }
            prepared = true;
            state = PREPARED;
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(this, WIDTH, HEIGHT);
            }
            if (!TextUtils.isEmpty(videoInfo.vid) && definitionListener != null) {
                ArrayList<String> defs = new ArrayList<>();
                for (String[] d : TVIDEO_DEFINITIONS) {
                    defs.add(d[0]);
                }
                definitionListener.onDefinitionInfoUpdate(this, videoInfo.requestDefinition, defs);
            }
            if (preparedListener != null) {
                preparedListener.onVideoPrepared(this);
            }
            if (playWhenReady && mySession == session) {
                startPlaying();
            }
        });
    }

    private TVideoNetInfo definitionsOf(String requested) {
        ArrayList<TVideoNetInfo.DefinitionInfo> list = new ArrayList<>();
        TVideoNetInfo.DefinitionInfo current = null;
        for (String[] d : TVIDEO_DEFINITIONS) {
            TVideoNetInfo.DefinitionInfo info = new TVideoNetInfo.DefinitionInfo(d[0], d[1]);
            list.add(info);
            if (d[0].equals(requested) || (current == null && d[0].equals("hd"))) {
                current = info;
            }
        }
        return new TVideoNetInfo(list, current);
    }

    private void startPlaying() {
        if (playing) {
            return;
        }
        playing = true;
        state = PLAYING;
        playingSince = SystemClock.uptimeMillis();
        SuperPlayerSDKMgr.log("playing at " + positionMs + " ms");
        if (infoListener != null) {
            infoListener.onInfo(this, INFO_FIRST_AUDIO_DECODER_START, 0, 0, null);
            infoListener.onInfo(this, INFO_FIRST_FRAME, 0, 0, null);
        }
        outputFrames();
    }

    /**
     * This runs once per start, so listeners get a single frame of each kind, unlike the SDK
     * player, which delivers a frame for each one it decodes while playing.
     */
    private void outputFrames() {
        if (option.enableVideoFrameOutput && videoListener != null) {
            TPVideoFrameBuffer frame = new TPVideoFrameBuffer();
            frame.format = (int) longParam(121, 26);
            frame.srcWidth = frame.dstWidth = WIDTH;
            frame.srcHeight = frame.dstHeight = HEIGHT;
            byte[] rgba = new byte[WIDTH * HEIGHT * 4];
            for (int i = 0; i < rgba.length; i += 4) {
                rgba[i] = 0x11;
                rgba[i + 1] = 0x22;
                rgba[i + 2] = 0x33;
                rgba[i + 3] = (byte) 0xff;
            }
            frame.data = new byte[][]{rgba};
            frame.lineSize = new int[]{WIDTH * 4};
            frame.ptsMs = positionMs;
            videoListener.onVideoFrameOutput(frame);
        }
        if (option.enableAudioFrameOutput && audioListener != null) {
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
            audioListener.onAudioFrameOutput(frame);
        }
    }

    private long longParam(int key, long fallback) {
        TPOptionalParam p = params.get(key);
        return p != null && p.isLong && p.longValue > 0 ? p.longValue : fallback;
    }

    /**
     * The view is ignored here and nothing is drawn, whereas the SDK player renders its video into
     * the view it is given.
     */
    @Override
    public void updatePlayerVideoView(ISPlayerVideoView view) {
    }

    @Override
    public void setXYaxis(int type) {
    }

    @Override
    public void start() {
        playWhenReady = true;
        if (prepared) {
            startPlaying();
        }
    }

    @Override
    public void pause() {
        positionMs = getCurrentPositionMs();
        if (playing) {
            state = PAUSED;
        }
        playing = false;
        playWhenReady = false;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        state = STOPPED;
        session++;
    }

    @Override
    public void reset() {
        stop();
        videoInfo = null;
        positionMs = 0;
        state = IDLE;
        params.clear();
    }

    @Override
    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(int ms) {
        positionMs = ms;
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
        }
        handler.post(() -> {
            if (seekListener != null) {
                seekListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public void switchDefinition(String definition, int mode) {
        if (videoInfo == null) {
            return;
        }
        videoInfo.requestDefinition = definition;
        SuperPlayerSDKMgr.log("switchDefinition " + definition);
        handler.post(() -> {
            if (infoListener != null) {
                infoListener.onInfo(this, INFO_DEFINITION_SWITCHED, 0, 0, definition);
            }
        });
    }

    @Override
    public void switchDefinitionForUrl(String url, int mode) {
        if (videoInfo == null) {
            return;
        }
        SuperPlayerSDKMgr.log("switchDefinitionForUrl " + url);
        handler.post(() -> {
            if (infoListener != null) {
                infoListener.onInfo(this, INFO_DEFINITION_SWITCHED, 0, 0, url);
            }
        });
    }

    /**
     * Looping has no effect in this stub, which never reaches an end, whereas the SDK player
     * restarts the media on completion when looping is on.
     */
    @Override
    public void setLoopback(boolean loop) {
    }

    /**
     * The ratio is ignored, so the position still advances at wall-clock rate, whereas the SDK
     * player plays faster or slower by this factor.
     */
    @Override
    public void setPlaySpeedRatio(float ratio) {
    }

    @Override
    public int getCurrentPlayerState() {
        return state;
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
    public int getVideoWidth() {
        return prepared ? WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? HEIGHT : 0;
    }

    /**
     * The surface is ignored and never drawn to, unlike the SDK player, which renders video onto
     * it.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public MediaInfo getMediaInfo() {
        return prepared ? new MediaInfo(FPS) : null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPositionMs() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

    /**
     * Always 0 in this stub, which has no media, whereas the SDK player returns the opened media's
     * length in milliseconds.
     */
    @Override
    public long getDurationMs() {
        return 0;
    }

    @Override
    public void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoUpdateListener l) {
        netInfoListener = l;
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener l) {
        preparedListener = l;
    }

    /**
     * The listener is dropped, so completion is never reported here, whereas the SDK player calls
     * it when playback reaches the end.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setOnDefinitionInfoListener(OnDefinitionInfoListener l) {
        definitionListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        sizeListener = l;
    }

    @Override
    public void setOnAudioFrameOutputListener(OnAudioFrameOutputListener l) {
        audioListener = l;
    }

    @Override
    public void setOnVideoFrameOutputListener(OnVideoFrameOutputListener l) {
        videoListener = l;
    }
}
