/*
 * Listener for playback outcomes: failure, stop, play start and missing valid stream info.
 */
package com.tencent.tme.live.player.playerview.ui;

public interface IPlayerStateCallback {
    public void onFailed();

    public void onStop();

    public void onPlay();

    public void missValidateStreamInfo();
}
