/*
 * Contract for a player sub-module: it is initialised with a context and a video source, then fed
 * player events, states and progress until it is released.
 */
package com.tencent.tme.live.player.playerview.submodule;

import android.content.Context;
import android.os.Message;

import com.tencent.tme.live.player.playerview.player.IVideoSource;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

public interface ISubModule {
    void init(Context context, IVideoSource videoSource);

    void handlePlayerEvent(TMEPlayerEvent event, Message msg);
    void handlePlayerState(TMEPlayerState state, Message msg);
    void handlePlayingProgress(long position, int duration);
    void release();
}
