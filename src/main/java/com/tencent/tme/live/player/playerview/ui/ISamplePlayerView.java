/*
 * Contract for a player view that is also an IVideoSource, adding playback control, host activity
 * and lifecycle forwarding, network changes, stream request status and registration of pluggable
 * sub-modules.
 */
package com.tencent.tme.live.player.playerview.ui;

import android.app.Activity;

import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.player.playerview.danmu.IDanmuView;
import com.tencent.tme.live.player.playerview.player.IPlayer;
import com.tencent.tme.live.player.playerview.player.IVideoSource;
import com.tencent.tme.live.player.playerview.report.IVideoReport;
import com.tencent.tme.live.player.playerview.state.IVideoStateCtrl;
import com.tencent.tme.live.player.playerview.state.VideoStateCtrl;
import com.tencent.tme.live.player.playerview.submodule.ISubModule;

public interface ISamplePlayerView extends IVideoSource {
    void play();
    void pause();
    void stop();
    void release();

    void setActivity(Activity activity);
    void setPlayerStateCallback(IPlayerStateCallback playerStateCallback);

    /**
     * 处理Activity.OnResume生命周期
     */
    void onActivityResume();
    /**
     * Counterpart of onActivityResume, for forwarding the host Activity's pause.
     */
    void onActivityPaused();

    /**
     * 处理网络状态切换
     * @param networkType
     */
    void onNetworkStateChanged(int networkType);

    void setVideoStateCtrlLayerMode(VideoStateCtrl.ShowMode showMode);
    /**
     * Switches the view between offline and live stream handling; SamplePlayerView stops playback
     * when going offline.
     */
    void setStreamOfflineMode(boolean isOfflineMode);

    /**
     * Stream request start and failure are reported here so the state layer can reflect them.
     */
    void onStartRequestVideoStream();
    void onRequestStreamFailed();

    /**
     * Registration methods for pluggable sub-modules; in SamplePlayerView their order matters,
     * since later modules bind to ones already added.
     */
    void addSubModulePlayer(IPlayer iPlayer);
    void addSubModuleStateCtrl(IVideoStateCtrl stateCtrl);
    void addSubModuleDanmu(IDanmuView danmuView);
    void addSubModuleReport(IVideoReport videoReport);
    void addSubModuleOperationLayer(ISubModule subModule);

    void setRoom(TVChannel.Room room);
}
