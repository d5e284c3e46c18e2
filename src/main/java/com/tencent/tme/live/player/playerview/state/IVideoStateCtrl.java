/*
 * Contract for the sub-module that drives the playback state layer over a player surface. It is
 * bound to a surface container, an IPlayer and an IPlayerStateCallback, and takes a network policy
 * to run before playback starts. It receives player events, states, progress, play results and
 * network changes. Stream-request start and failure are reported to it, and its layer mode is set
 * through VideoStateCtrl.ShowMode.
 */
package com.tencent.tme.live.player.playerview.state;

import android.os.Message;
import android.view.ViewGroup;

import com.tencent.tme.live.player.playerview.player.IPlayer;
import com.tencent.tme.live.player.playerview.policy.IPlayerNetworkPolicy;
import com.tencent.tme.live.player.playerview.submodule.ISubModule;
import com.tencent.tme.live.player.playerview.ui.IPlayerStateCallback;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

public interface IVideoStateCtrl extends ISubModule {

    void bindSamplePlayerModule(ViewGroup playerSurfaceContainer, IPlayer player, IPlayerStateCallback iPlayerStateCallback);

    void setPlayerNetworkPolicy(IPlayerNetworkPolicy iPlayerNetworkPolicy);

    void forceShowCtrlStateView(int mode);

    boolean executeNetworkPolicyBeforeStartPlay();

    @Override
    void handlePlayerEvent(TMEPlayerEvent event, Message msg);

    @Override
    void handlePlayerState(TMEPlayerState state, Message msg);

    @Override
    void handlePlayingProgress(long playedTime, int duration);

    void monitorPlayResult(int result);

    void setVideoStateCtrlLayerMode(VideoStateCtrl.ShowMode showMode);

    void onStartRequestVideoStream();

    void onRequestStreamFailed();

    void onNetworkStateChanged(int curNetworkState);

}
