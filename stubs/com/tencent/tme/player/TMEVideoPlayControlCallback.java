// Stand-in for Tencent's TME player library (outside code): player events, states and progress.
package com.tencent.tme.player;

import android.os.Message;

public interface TMEVideoPlayControlCallback {
    void onEvent(TMEPlayerEvent event, Message extra);

    void onState(TMEPlayerState state, Message extra);

    void onPlayingProgress(long position, int duration);
}
