/*
 * Receives a network policy's decision: pause, resume, or refuse mobile playback.
 */
package com.tencent.tme.live.player.playerview.policy;

public interface IPolicyCallback {
    void onPause();

    void onResumePlay();

    void cannotPlayOnMobileNetwork();
}
