/*
 * A FrameLayout that inflates a fixed layout and coordinates pluggable sub-modules (player, state
 * controller, danmu, report) around a TME player. Callers register modules through the add
 * methods. Binding the player hands it the host activity and a shared control callback, and that
 * callback reposts player events and states to the main thread and fans them out to each non-null
 * module. Play, pause, resume and stop go to the player, and the results of play and resume go to
 * the state controller and report monitors. Call setActivity before addSubModulePlayer, and call
 * setPlayerStateCallback and addSubModulePlayer before addSubModuleStateCtrl.
 */
package com.tencent.tme.live.player.playerview.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.player.playerview.danmu.IDanmuView;
import com.tencent.tme.live.player.playerview.player.IPlayer;
import com.tencent.tme.live.player.playerview.report.IVideoReport;
import com.tencent.tme.live.player.playerview.state.IVideoStateCtrl;
import com.tencent.tme.live.player.playerview.state.VideoStateCtrl;
import com.tencent.tme.live.player.playerview.submodule.ISubModule;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.player.TMEVideoPlayControlCallback;
import com.tencent.tme.thread.MainTools;

/**
 * 简单版的PlayerView，实现常用的画面渲染功能，同时其架构支持业务自行扩展或替换
 */
public class SamplePlayerView extends FrameLayout implements ISamplePlayerView {
    private static final String TAG = "SamplePlayerView";
    //IVideoSource
    private TVChannel.Room mRoomInfo;
    /**
     * Context captured in initUI and handed to each sub-module's init call.
     */
    private Context mContext;
    /**
     * Host activity passed to the player at binding time; set it before addSubModulePlayer, and
     * release clears it.
     */
    private Activity hostActivity;
    /**
     * Handed to the state controller only at the moment it is added, so it must be set before
     * addSubModuleStateCtrl.
     */
    private IPlayerStateCallback playerStateCallback;

    private IVideoReport subModuleReport;
    private IPlayer subModulePlayer;
    private IDanmuView subModuleDanmu;  // 可选
    private IVideoStateCtrl subModuleStateCtrl;
    private ISubModule subModuleOperationLayer;  //可选

    public SamplePlayerView(Context context) {
        super(context);
        initUI(context);
    }

    public SamplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public SamplePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    /**
     * Called by every constructor; inflates the fixed layout with this view as parent, so its
     * children become this FrameLayout's children, which release later removes.
     */
    public void initUI(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_sample_videoview, this);
    }

    @Override
    public void onRequestStreamFailed() {
        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.onRequestStreamFailed();
        }
    }

    @Override
    public void onStartRequestVideoStream() {
        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.onStartRequestVideoStream();
        }
    }

    @Override
    public void setActivity(Activity activity) {
        hostActivity = activity;
    }

    @Override
    public void addSubModulePlayer(IPlayer iPlayer) {
        subModulePlayer = iPlayer;
        // Binding happens before init and passes the host activity as it is now, plus the shared
        // callback that dispatches player events to all modules.
        subModulePlayer.bindTMEPlayer(hostActivity, this, getTMEVideoPlayControlCallback());
        subModulePlayer.init(mContext, this);
    }

    @Override
    public void addSubModuleStateCtrl(IVideoStateCtrl videoStateCtrl) {
        subModuleStateCtrl = videoStateCtrl;
        // Captures the current player and state callback; adding the state controller before the
        // player or before setPlayerStateCallback hands it whatever those fields hold then,
        // possibly null.
        subModuleStateCtrl.bindSamplePlayerModule(this, subModulePlayer, playerStateCallback);
        subModuleStateCtrl.init(mContext, this);
    }

    @Override
    public void addSubModuleDanmu(IDanmuView danmuView) {
        // Stored only, with no init call; danmu later receives events, states and release, but not
        // progress.
        subModuleDanmu = danmuView;
    }

    @Override
    public void addSubModuleReport(IVideoReport videoReport) {
        subModuleReport = videoReport;
        subModuleReport.init(mContext, this);
    }

    @Override
    public void addSubModuleOperationLayer(ISubModule subModule) {
    }

    @Override
    public void play() {
        // The state controller can block playback through its network policy; a false result
        // returns before the player is touched and before either monitor is told.
        if (subModuleStateCtrl != null && !subModuleStateCtrl.executeNetworkPolicyBeforeStartPlay()) {
            return;
        }
        // Stays -1 when no player is attached, so with no player both monitors still receive -1.
        int ret = -1;
        if (subModulePlayer != null) {
            ret = subModulePlayer.doPlay();
        }

        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.monitorPlayResult(ret);
        }

        if (subModuleReport != null) {
            subModuleReport.monitorPlayResult(ret);
        }
    }

    @Override
    public void pause() {
        if (subModulePlayer != null) {
            subModulePlayer.doPause();
        }
    }

    @Override
    public void stop() {
        if (subModulePlayer != null) {
            subModulePlayer.doStop();
        }
    }

    @Override
    public void release() {
        if (subModulePlayer != null) {
            subModulePlayer.release();
        }

        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.release();
        }

        if (subModuleDanmu != null) {
            subModuleDanmu.release();
        }

        if (subModuleReport != null) {
            subModuleReport.release();
        }

        if (subModuleOperationLayer != null) {
            subModuleOperationLayer.release();
        }

        // Drops the activity reference and removes the inflated layout only after every module has
        // been released.
        hostActivity = null;
        removeAllViews();
    }

    @Override
    public void setPlayerStateCallback(IPlayerStateCallback playerStateCallback) {
        this.playerStateCallback = playerStateCallback;
    }

    @Override
    public void onActivityResume() {
        // Unlike play, resume skips the network policy check; the player's lifecycle hook runs
        // before doResume, and the result, or -1 without a player, goes to both monitors as in
        // play.
        int ret=-1;
        if (subModulePlayer != null) {
            subModulePlayer.onActivityResume();
            ret = subModulePlayer.doResume();
        }

        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.monitorPlayResult(ret);
        }

        if (subModuleReport != null) {
            subModuleReport.monitorPlayResult(ret);
        }
    }

    @Override
    public void onActivityPaused() {
        if (subModulePlayer != null) {
            // Lifecycle hook first, then a pause; unlike resume, no result is passed to any
            // monitor.
            subModulePlayer.onActivityPaused();
            subModulePlayer.doPause();
        }
    }

    @Override
    public void onNetworkStateChanged(int networkType) {
        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.onNetworkStateChanged(networkType);
        }
    }

    @Override
    public void setVideoStateCtrlLayerMode(VideoStateCtrl.ShowMode showMode) {
        if (subModuleStateCtrl != null) {
            subModuleStateCtrl.setVideoStateCtrlLayerMode(showMode);
        }
    }

    @Override
    public void setStreamOfflineMode(boolean isOfflineMode) {
        // The whole method does nothing without a state controller, even when a player exists.
        if (subModuleStateCtrl != null) {
            if (subModulePlayer != null) {
                subModulePlayer.setOfflineMode(isOfflineMode);
            }

            // Offline shows only the pause image and stops playback; going back online restores
            // normal mode and forces the state view visible with the tmes_text_play_stop text.
            if (isOfflineMode) {
                subModuleStateCtrl.setVideoStateCtrlLayerMode(VideoStateCtrl.ShowMode.ONELY_PAUSE_IMAGE);
                if (subModulePlayer != null) {
                    subModulePlayer.doStop();
                }
            } else {
                subModuleStateCtrl.setVideoStateCtrlLayerMode(VideoStateCtrl.ShowMode.NORMAL);
                subModuleStateCtrl.forceShowCtrlStateView(R.string.tmes_text_play_stop);
            }
        }
    }

    private TMEVideoPlayControlCallback getTMEVideoPlayControlCallback() {
        return videoPlayControlCallback;
    }

    @Override
    public TVChannel.Room getRoom() {
        return mRoomInfo;
    }

    @Override
    public void setRoom(TVChannel.Room mRoomInfo) {
        this.mRoomInfo = mRoomInfo;
    }

    /**
     * Created with the instance and handed to the player in addSubModulePlayer; its handlers read
     * the module fields at call time, so modules added after binding still receive dispatches.
     */
    private final TMEVideoPlayControlCallback videoPlayControlCallback = new TMEVideoPlayControlCallback() {
        @Override
        public void onEvent(final TMEPlayerEvent tmePlayerEvent, final Message message) {
            // 切回主线程分发给各子模块
            MainTools.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Fixed dispatch order: player, state controller, report, danmu; any module
                    // that is null is skipped.
                    if (subModulePlayer != null) {
                        subModulePlayer.handlePlayerEvent(tmePlayerEvent, message);
                    }

                    if (subModuleStateCtrl != null) {
                        subModuleStateCtrl.handlePlayerEvent(tmePlayerEvent, message);
                    }

                    if (subModuleReport != null) {
                        subModuleReport.handlePlayerEvent(tmePlayerEvent, message);
                    }

                    if (subModuleDanmu != null) {
                        subModuleDanmu.handlePlayerEvent(tmePlayerEvent, message);
                    }
                }
            });
        }

        @Override
        public void onState(final TMEPlayerState tmePlayerState, final Message message) {
            // Same main-thread repost and module order as onEvent.
            MainTools.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (subModulePlayer != null) {
                        subModulePlayer.handlePlayerState(tmePlayerState, message);
                    }

                    if (subModuleStateCtrl != null) {
                        subModuleStateCtrl.handlePlayerState(tmePlayerState, message);
                    }

                    if (subModuleReport != null) {
                        subModuleReport.handlePlayerState(tmePlayerState, message);
                    }

                    if (subModuleDanmu != null) {
                        subModuleDanmu.handlePlayerState(tmePlayerState, message);
                    }

                }
            });
        }

        @Override
        public void onPlayingProgress(long videoDuration, int percent) {
            // Progress is not reposted: it runs on whichever thread invokes the callback and
            // reaches only the state controller and report.
            if (subModuleStateCtrl != null) {
                subModuleStateCtrl.handlePlayingProgress(videoDuration, percent);
            }

            if (subModuleReport != null) {
                subModuleReport.handlePlayingProgress(videoDuration, percent);
            }
        }
    };
}
