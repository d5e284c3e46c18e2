// Stand-in for Tencent's SuperPlayer SDK (outside code): the media player interface and its listeners.
package com.tencent.superplayer.api;

import android.content.Context;
import android.view.Surface;

import com.tencent.superplayer.player.MediaInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;
import com.tencent.thumbplayer.api.TPAudioFrameBuffer;
import com.tencent.thumbplayer.api.TPOptionalParam;
import com.tencent.thumbplayer.api.TPTrackInfo;
import com.tencent.thumbplayer.api.TPVideoFrameBuffer;

import java.util.ArrayList;
import java.util.List;

public interface ISuperPlayer {
    interface OnTVideoNetInfoUpdateListener {
        void onTVideoNetInfoUpdate(ISuperPlayer player, TVideoNetInfo info);
    }

    /** The same listener under the name the zplan bridge uses. */
    interface OnTVideoNetInfoListener extends OnTVideoNetInfoUpdateListener {
    }

    interface OnDefinitionInfoListener {
        void onDefinitionInfoUpdate(ISuperPlayer player, String definition, ArrayList<String> definitions);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ISuperPlayer player, int width, int height);
    }

    interface OnAudioFrameOutputListener {
        void onAudioFrameOutput(TPAudioFrameBuffer frame);
    }

    interface OnVideoFrameOutputListener {
        void onVideoFrameOutput(TPVideoFrameBuffer frame);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(ISuperPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(ISuperPlayer player);
    }

    interface OnErrorListener {
        boolean onError(ISuperPlayer player, int module, int errorType, int errorCode, String extraInfo);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISuperPlayer player);
    }

    interface OnInfoListener {
        boolean onInfo(ISuperPlayer player, int what, long arg1, long arg2, Object extra);
    }

    void openMediaPlayer(Context context, SuperPlayerVideoInfo videoInfo, long startPositionMs);

    void openMediaPlayer(Context context, SuperPlayerVideoInfo videoInfo, long startPositionMs, SuperPlayerOption option);

    void setPlayerOptionalParamList(List<TPOptionalParam> params);

    void updatePlayerVideoView(ISPlayerVideoView view);

    void setXYaxis(int type);

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int positionMs);

    void switchDefinition(String definition, int mode);

    void switchDefinitionForUrl(String url, int mode);

    void setLoopback(boolean loop);

    void setPlaySpeedRatio(float ratio);

    /** 0 idle, 3 preparing, 4 prepared, 5 playing, 6 paused, 7 completed, 8 stopped, 9 error. */
    int getCurrentPlayerState();

    void selectTrack(int trackIndex, long opaque);

    void deselectTrack(int trackIndex, long opaque);

    TPTrackInfo[] getTrackInfo();

    int getVideoWidth();

    int getVideoHeight();

    void setSurface(Surface surface);

    MediaInfo getMediaInfo();

    boolean isPlaying();

    long getCurrentPositionMs();

    long getDurationMs();

    void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoUpdateListener l);

    void setOnVideoPreparedListener(OnVideoPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnDefinitionInfoListener(OnDefinitionInfoListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnAudioFrameOutputListener(OnAudioFrameOutputListener l);

    void setOnVideoFrameOutputListener(OnVideoFrameOutputListener l);
}
