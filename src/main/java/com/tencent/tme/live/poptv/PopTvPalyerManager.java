/*
 * Wires a SamplePlayerView to a player engine, a report module and a state controller, then plays
 * a room built from the Pop TV config. initTxPlayer must run before playback. If the login stoken
 * is empty, startLoadVideo waits once for up to 15 s on the main-thread tool; after that it loads
 * regardless, and once a room is set the wait is disabled. The player's missing-stream callback
 * re-enters startLoadVideo. Lifecycle and network calls are forwarded to the view until
 * releasePlayer nulls it.
 */
package com.tencent.tme.live.poptv;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.player.playerview.player.IPlayer;
import com.tencent.tme.live.player.playerview.player.TMESSamplePlayer;
import com.tencent.tme.live.player.playerview.policy.IPlayerNetworkPolicy;
import com.tencent.tme.live.player.playerview.report.VideoReportImpl;
import com.tencent.tme.live.player.playerview.state.IVideoStateCtrl;
import com.tencent.tme.live.player.playerview.state.VideoStateCtrl;
import com.tencent.tme.live.player.playerview.ui.IPlayerStateCallback;
import com.tencent.tme.live.player.playerview.ui.ISamplePlayerView;
import com.tencent.tme.live.player.playerview.ui.SamplePlayerView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;

public class PopTvPalyerManager {
    private static final String TAG = "PopTvPalyerManager";
    private final Activity mActivity;
    private final PopTVCfgBean      mPopTvCfgBean;

    /**
     * Not final so releasePlayer can null it. The forwarding methods null-check it, but the init
     * methods do not, so initTxPlayer must precede releasePlayer.
     */
    private ISamplePlayerView samplePlayer;

    /**
     * 播放器播放状态的业务回调
     */
    private final IPlayerStateCallback playerStateCallback = new IPlayerStateCallback() {
        @Override
        public void missValidateStreamInfo() {
            // A missing stream reruns the whole load path, including the login wait if that task
            // is still pending.
            startLoadVideo();
        }

        @Override
        public void onPlay() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onFailed() {

        }
    };

    public PopTvPalyerManager(Activity activity, SamplePlayerView player, PopTVCfgBean popTVCfgBean) {
        mActivity = activity;
        samplePlayer = player;
        mPopTvCfgBean = popTVCfgBean;
    }

    public void initTxPlayer() {
        initPlayerSubModuleCore();
        initPlayerSubModuleStateCtrl();
        initPlayerSubmoduleDanmu();
    }


    public void startLoadVideo() {

        if (this.samplePlayer != null) {
            // The view is told a request has started before the login check, so it shows the
            // requesting state even while waiting.
            this.samplePlayer.onStartRequestVideoStream();
        }

        // True means the stoken is empty and a retry is queued, so loading stops here for now.
        if (startAuthRefreshTimemoutTask())
            return;

        if (mPopTvCfgBean == null) {
            TMELog.e(TAG, "mPopTvCfgBean  is null");
            return;
        }
        TVChannel.Room room = new TVChannel.Room();
        room.vid = mPopTvCfgBean.vid;
        room.type = mPopTvCfgBean.roomType;
        room.vidType = mPopTvCfgBean.vidType;
        room.id = mPopTvCfgBean.roomId;
        room.imageUrl = mPopTvCfgBean.playerBackground;
        room.address = mPopTvCfgBean.cloudAddress;
        if (this.samplePlayer != null) {
            // Only an empty vid fails here. The view is told the request failed and the wait task
            // is left in place.
            if (!isValidateRoomInfo(room)) {
                samplePlayer.onRequestStreamFailed();
                return;
            }
            //删除验证超时的任务
            removeAuthRefreshTimemoutTask();
            samplePlayer.setRoom(room);
            // Removing the wait task first makes every later startLoadVideo skip the login check.
            samplePlayer.play();

        }
    }

    public void onNetworkStateChanged(int networkState) {
        if (samplePlayer != null) {
            samplePlayer.onNetworkStateChanged(networkState);
        }
    }

    public void onActivityResume() {
        if (samplePlayer != null) {
            samplePlayer.onActivityResume();
        }
    }

    public void onActivityPaused() {
        if (samplePlayer != null) {
            samplePlayer.onActivityPaused();
        }
    }

    /**
     * 15 s, the longest the first load waits for a login token.
     */
    private long timeoutDuration = 15 * 1000L;

    private Runnable authRefreshTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Nulled before reloading, so startAuthRefreshTimemoutTask returns false and the load
            // proceeds even if the stoken is still empty.
            authRefreshTimeoutTask = null;

            startLoadVideo();
        }
    };

    /**
     * @return true 如果没有登录，则返回true
     */
    private boolean startAuthRefreshTimemoutTask() {
        //如果为空，则已经取出
        if (authRefreshTimeoutTask == null) {
            return false;
        }
        // Each call made while still waiting removes and re-posts the task, which restarts the 15
        // s countdown.
        if (TextUtils.isEmpty(Configs.tmesStoken)) {
            MainTools.getInstance().removeCallbacks(authRefreshTimeoutTask);
            MainTools.getInstance().postDelayed(authRefreshTimeoutTask, timeoutDuration);
            return true;
        }
        return false;
    }

    public void removeAuthRefreshTimemoutTask() {
        MainTools.getInstance().removeCallbacks(authRefreshTimeoutTask);
        authRefreshTimeoutTask = null;
    }

    private boolean isValidateRoomInfo(TVChannel.Room room) {
        // Only the vid is checked; the other room fields may be empty.
        return !(room == null || TextUtils.isEmpty(room.vid));
    }

    /**
     * 初始化播放器
     */
    private void initPlayerSubModuleCore() {
        //1. 初始化VideoReport
        VideoReportImpl videoReport = new VideoReportImpl();
        //2. 初始化PlayerEngine
        IPlayer playerEngine = new TMESSamplePlayer(mActivity);
        // The same report instance goes to the engine and to the view, so both share one report.
        playerEngine.setVideoReport(videoReport);
        //3. 连接VideoReport、PlayerEngine到SamplePlayerView
        samplePlayer.setActivity(mActivity);
        samplePlayer.addSubModulePlayer(playerEngine);
        samplePlayer.addSubModuleReport(videoReport);
        //4. 连接PlayerEngine的状态到SamplePlayerView
        samplePlayer.setPlayerStateCallback(playerStateCallback);
    }

    private void initPlayerSubModuleStateCtrl() {
        IVideoStateCtrl videoStateCtrl = new VideoStateCtrl();
        // A new policy is created on each init, so its 4G-ignored flag starts false again.
        IPlayerNetworkPolicy playerNetworkPolicy = new PlayerNetworkPolicy(mPopTvCfgBean);
        videoStateCtrl.setPlayerNetworkPolicy(playerNetworkPolicy);
        samplePlayer.addSubModuleStateCtrl(videoStateCtrl);
    }

    private void initPlayerSubmoduleDanmu() {
    }



    public void releasePlayer() {
        if (samplePlayer != null) {
            // Stopped before release. After nulling, the forwarding methods become no-ops.
            samplePlayer.stop();
            samplePlayer.release();
            samplePlayer = null;
        }
    }

    public void pausePlayer() {
        if (samplePlayer != null) {
            samplePlayer.pause();
        }
    }

    public void disableVideoStateCtrlLayerShow() {
        if (samplePlayer != null) {
            samplePlayer.setVideoStateCtrlLayerMode(VideoStateCtrl.ShowMode.CLEAR);
        }
    }

    public void setStreamOfflineMode(boolean offline) {
        if(samplePlayer != null) {
            samplePlayer.setStreamOfflineMode(offline);
        }
    }

}
