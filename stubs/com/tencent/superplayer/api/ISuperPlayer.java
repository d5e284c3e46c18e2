// Stand-in for Tencent's SuperPlayer SDK (outside code): the media player interface and its listeners.
package com.tencent.superplayer.api;

import android.content.Context;

import com.tencent.superplayer.view.ISPlayerVideoView;

public interface ISuperPlayer {
    interface OnTVideoNetInfoUpdateListener {
        void onTVideoNetInfoUpdate(ISuperPlayer player, TVideoNetInfo info);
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

    void updatePlayerVideoView(ISPlayerVideoView view);

    void setXYaxis(int type);

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int positionMs);

    void switchDefinition(String definition, int mode);

    boolean isPlaying();

    long getCurrentPositionMs();

    long getDurationMs();

    void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoUpdateListener l);

    void setOnVideoPreparedListener(OnVideoPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnInfoListener(OnInfoListener l);
}
