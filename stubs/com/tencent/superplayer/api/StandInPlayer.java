// Stand-in for Tencent's SuperPlayer SDK (outside code): a player that decodes nothing. It prepares on
// the main looper, reports a video id's definitions, plays, pauses and keeps its position by the clock.
package com.tencent.superplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.superplayer.view.ISPlayerVideoView;

import java.util.ArrayList;

class StandInPlayer implements ISuperPlayer {
    private static final String[][] TVIDEO_DEFINITIONS = {{"sd", "270P"}, {"hd", "480P"}, {"shd", "720P"}, {"fhd", "1080P"}};
    private static final int INFO_FIRST_FRAME = 105;
    private static final int INFO_DEFINITION_SWITCHED = 111;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ISPlayerVideoView videoView;
    private SuperPlayerVideoInfo videoInfo;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean playing;
    private long positionMs;
    private long playingSince;
    private int session;

    private OnTVideoNetInfoUpdateListener netInfoListener;
    private OnVideoPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekListener;
    private OnInfoListener infoListener;

    StandInPlayer(ISPlayerVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void openMediaPlayer(Context context, SuperPlayerVideoInfo info, long startPositionMs) {
        final int mySession = ++session;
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
                if (errorListener != null) {
                    errorListener.onError(this, 1, 1, 11000001, "no source");
                }
                return;
            }
            if (!TextUtils.isEmpty(videoInfo.vid) && netInfoListener != null) {
                netInfoListener.onTVideoNetInfoUpdate(this, definitionsOf(videoInfo.requestDefinition));
            }
            prepared = true;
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
        playingSince = SystemClock.uptimeMillis();
        SuperPlayerSDKMgr.log("playing at " + positionMs + " ms");
        if (infoListener != null) {
            infoListener.onInfo(this, INFO_FIRST_FRAME, 0, 0, null);
        }
    }

    @Override
    public void updatePlayerVideoView(ISPlayerVideoView view) {
        videoView = view;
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
        playing = false;
        playWhenReady = false;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        session++;
    }

    @Override
    public void reset() {
        stop();
        videoInfo = null;
        positionMs = 0;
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
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPositionMs() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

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

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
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
}
