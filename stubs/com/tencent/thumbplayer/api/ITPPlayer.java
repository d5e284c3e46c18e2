// Stand-in for ThumbPlayer's player interface (outside code): the members the game's player
// bridge calls.
package com.tencent.thumbplayer.api;

/**
 * Implemented here only by TPStandInPlayer from TPPlayerFactory; setDataSource and prepareAsync
 * declare Exception, which that player's overrides drop.
 */
public interface ITPPlayer {
    void setDataSource(String url) throws Exception;

    void prepareAsync() throws Exception;

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int positionMs);

    void setLoopback(boolean loop);

    void setPlaySpeedRatio(float ratio);

    int getCurrentState();

    long getCurrentPositionMs();

    long getDurationMs();

    void selectTrack(int trackIndex, long opaque);

    void deselectTrack(int trackIndex, long opaque);

    TPTrackInfo[] getTrackInfo();

    void setPlayerOptionalParam(TPOptionalParam param);

    void setOnPlayerStateChangeListener(ITPPlayerListener.IOnStateChangeListener listener);

    void setOnPreparedListener(ITPPlayerListener.IOnPreparedListener listener);

    void setOnCompletionListener(ITPPlayerListener.IOnCompletionListener listener);

    void setOnAudioFrameOutputListener(ITPPlayerListener.IOnAudioFrameOutputListener listener);

    void setOnErrorListener(ITPPlayerListener.IOnErrorListener listener);

    void setOnInfoListener(ITPPlayerListener.IOnInfoListener listener);

    void setOnSeekCompleteListener(ITPPlayerListener.IOnSeekCompleteListener listener);
}
