/*
 * Danmu sub-module implementing IDanmuView, so it follows the shared sub-module lifecycle: init
 * with a context and video source, then player event, state and progress callbacks, then release.
 * None of its callbacks act on the player.
 */
package com.tencent.tme.live.player.playerview.danmu;

import android.content.Context;
import android.os.Message;

import com.tencent.tme.live.player.playerview.player.IVideoSource;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

public class DanmuSubModule implements IDanmuView {

    @Override
    public void init(Context context, IVideoSource videoSource) {
        // 弹幕初始化
    }

    @Override
    public void release() {
        // 弹幕释放
    }

    @Override
    public void handlePlayerEvent(TMEPlayerEvent event, Message msg) {

    }

    @Override
    public void handlePlayerState(TMEPlayerState state, Message msg) {

    }

    @Override
    public void handlePlayingProgress(long playedTime, int duration) {

    }
}
