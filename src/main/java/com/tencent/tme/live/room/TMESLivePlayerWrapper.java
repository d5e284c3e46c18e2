/*
 * Wraps a live/on-demand video player with a state overlay, a cover image and network-aware
 * start/pause logic for a room. play() takes room info, hides any cover and decides whether to
 * start at once, show a mobile-network warning, or wait for a manual tap that comes back through
 * clickPlayButton. Player callbacks arrive in mVideoPlayControlCallback, which reports timings,
 * watches buffering stalls and forwards state changes to setState. setState then updates the
 * overlay and the isPausing/isStopped flags on the main thread. Network changes, fragment
 * pause/resume and the cover view all share those flags, so they affect what the next play or
 * resume does.
 */
package com.tencent.tme.live.room;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.tme.apngplayer.ApngDrawable;
import com.tencent.tme.apngplayer.ApngImageLoader;
import com.tencent.tme.apngplayer.assist.ApngListener;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.player.TMESPlayerComponents;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.framework.shatter.BaseFragment;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.player.TMESPlayerRequest;
import com.tencent.tme.player.TMESPlayerSource;
import com.tencent.tme.player.TMESVideoInfo;
import com.tencent.tme.player.TMEVideoPlayControlCallback;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.NetUtils;

import java.util.List;

/**
 * 播放控制类
 */
public class TMESLivePlayerWrapper extends BasePlayerWrapper implements BasePlayerWrapper.IDanmuRootListener {

    private static final String TAG = "LivePlayerWrapper";
    private String mCoverUrl;
    private ImageView mPlayerCoverView;
    private FrameLayout mPlayerSurfaceContainer;
    private TVChannel.Room mRoomInfo;
    private final TMESPlayerComponents mTMESPlayerComponents = new TMESPlayerComponents();
    private final PlayerStateControl mPlayerStateControl = new PlayerStateControl();

    // 网络状态：1 移动网络，2 WIFI，3 无网络
    private int mNetState = -1;
    /**
     * Set when startPlay issues a request and cleared after the first rendered frame is reported,
     * so each start is timed at most once.
     */
    private long mPlayStartTime = 0;
    /**
     * Set once the user taps play on a mobile network, so passMobileNet() and play() stop warning;
     * showPlayerCover() clears it again.
     */
    private boolean ignoreMobileNetWarming;
    /**
     * True when playback must wait for a tap, e.g. the cover was visible when play() ran or the
     * player was already paused/stopped; resumePlay() does nothing while it is set.
     */
    private boolean needManualStartPlayer;
    /**
     * True from a play() call made on mobile data until playWithVid actually calls playLive,
     * marking that nothing has been started yet, so a later tap or Wi-Fi switch must start rather
     * than resume.
     */
    private boolean isMobileNetStart = true;
    /**
     * Mirrors onPause/onResume so a Prepared event while hidden pauses instead of starting.
     */
    private boolean isOnBackground = false;
    private boolean isPausing = false;
    private boolean isStopped = false;

    public TMESLivePlayerWrapper(BaseFragment fragment, ViewGroup playerContainer, int playerType) {
        super(fragment, playerContainer, playerType);
        // Registered first so onDanmuContainerAdded can re-attach the cover view if the danmaku
        // container appears later.
        setDanmuRootListener(this);
        mNetState = NetUtils.getReportNetStatus(mContext);
        if (!Globals.getGlobalConfigSafe().getSDKConfigs().playerDisable) {
            // Skipped when the SDK config disables the player; the surface container then stays
            // null, which showPlayerCover and play() tolerate.
            initPlayerLayout();
        }
        initStateLayout();
    }

    private void initStateLayout() {
        // Mounted after the surface container so the overlay is added to mPlayerContainer above
        // the video surface.
        mPlayerStateControl.mountTo(mPlayerContainer);
        mPlayerStateControl.setOnclickCallback(new PlayerStateControl.OnClickCallback() {
            @Override
            public void play() {
                clickPlayButton();
            }
        });

        // 空视频直接显示当前播放错误
        if (isInvalidRoom()) {
            // Forced variants are used here because nothing has played yet; the call still returns
            // early when the cover is visible or the player is absent.
            showPlayWarnStateForce(R.string.tmes_text_play_failed);
            return;
        }
        // 无网络情况处理
        if (!NetUtils.isNetworkAvailable(mContext)) {
            showPlayWarnStateForce(R.string.tmes_text_no_network_warn);
            return;
        }

    }

    /**
     * Handles the overlay's play button: with no network it does nothing; otherwise it picks
     * between loading room data, a fresh start and a resume, depending on the flags left by play()
     * and pause().
     */
    public void clickPlayButton() {
        // 无网络
        if (mNetState == 3) {
            return;
        }

        // 移动网络
        if (mNetState == 1) {
            // Tapping play on mobile data counts as accepting the data warning for the rest of
            // this room, until showPlayerCover() resets it.
            ignoreMobileNetWarming = true;
        }
        reportPlayState(1);

        // 未获取到点播数据
        if (isInvalidRoom()) {
            // Without a vid there is nothing to play, so a room reload is requested by event and
            // the overlay stays as is.
            loadRoomData();
            return;
        }

        mPlayerStateControl.dismissStateLayoutInMain();
        // Nothing has been started yet on this room (the mobile warning stopped play()), so a
        // resume would have nothing to resume.
        if (isMobileNetStart) {
            needManualStartPlayer = false;
            startPlay();
            return;
        }
        // 点暂停按钮时
        if (!needManualStartPlayer) {
            // The player was paused by pause() rather than never started, so resume() continues
            // it; a live room replays its vid because pause() stopped it.
            resumePlay();
        } else {
            needManualStartPlayer = false;
            startPlay();
        }
    }

    /**
     * Reports only when room info is present; status 1 is sent from clickPlayButton.
     */
    public void reportPlayState(int status) {
        if (mRoomInfo != null) {
            RoomReportInfo.reportPlayType(mRoomInfo.type, status);
        }
    }

    private void initPlayerLayout() {
        mPlayerSurfaceContainer = new FrameLayout(mContext);
        // -1, -1 are MATCH_PARENT for both width and height.
        mPlayerContainer.addView(mPlayerSurfaceContainer, -1, -1);
        mTMESPlayerComponents.init(getActivity(), mPlayerSurfaceContainer, mVideoPlayControlCallback);
    }

    /**
     * 播放加载到开始播放耗时统计
     */
    private void reportLoadToPlayDuration() {
        if (mPlayStartTime == 0) {
            return;
        }
        // Example: mPlayStartTime 10000 and first frame at 11500 gives a duration of 1500 ms;
        // zeroing afterwards ignores later FirstFrameRendered events until the next startPlay.
        long duration = System.currentTimeMillis() - mPlayStartTime;
        mPlayStartTime = 0;
        ReportBiz.reportStartTrack(3, duration);
    }

    /**
     * Receives player events and states on whatever thread the player uses; UI work is posted to
     * the main thread through MainTools.
     */
    private final TMEVideoPlayControlCallback mVideoPlayControlCallback = new TMEVideoPlayControlCallback() {

        // Milliseconds before a buffering stall shows the loading overlay; shorter stalls never
        // show it because BufferingEnd removes the pending runnable.
        private static final int BUFFER_LOADING_DELAY = 1200;
        // Minimum stall length in seconds for a stall to count toward the quality warning.
        private static final int MAX_BUFFER_TIME = 10;
        // Length in seconds of the window in which counted stalls are added up.
        private static final int TOTAL_BUFFER_TIME = 60;
        // Counted stalls within one window needed to show the quality warning.
        private static final int TOTAL_BUFFER_COUNT = 3;
        private final Runnable mLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                mPlayerStateControl.showLoading();
            }
        };
        // Start of the current stall window in ms, 0 when no window is open.
        long startTime = 0;
        // Start of the current stall in ms.
        long startBufferingTime = 0;
        // Stalls of at least MAX_BUFFER_TIME seconds counted in the current window.
        int bufferCount = 0;

        @Override
        public void onEvent(TMEPlayerEvent event, Message msg) {
            TMELog.d(TAG, "setVideoControlCallback[onEvent]" + event.name() + ",message:" + msg);
            if (event == TMEPlayerEvent.BufferingStart) {
                handleBufferStartEvent();
            } else if (event == TMEPlayerEvent.BufferingEnd) {
                handleBufferEndEvent();
            } else if (event == TMEPlayerEvent.HttpRequest) {
                if (msg != null) {
                    handlePlayerRequest(msg);
                }
            } else if (event == TMEPlayerEvent.GetStreamInfoEnd) {
                // Room type 3 is excluded from the stream-info notification.
                if (mPlayerListener != null && (null != mRoomInfo) && (mRoomInfo.type != 3)) {
                    mPlayerListener.getStreamInfoEnd();
                }
            } else if (event == TMEPlayerEvent.FirstFrameRendered) {
                reportLoadToPlayDuration();
            } else if (event == TMEPlayerEvent.SwitchDefinitionEnd) {
                handleSwitchDefinition(msg);
            }
        }

        @Override
        public void onState(TMEPlayerState state, Message msg) {
            // arg1 is only logged here; setState reads it again for error reporting.
            int extra = msg == null ? 0 : msg.arg1;
            TMELog.d(TAG, "setVideoControlCallback[onState]" + state.name() + ",result:" + extra);
            setState(state, msg);
        }

        @Override
        public void onPlayingProgress(long progress, int percent) {
        }

        private void handlePlayerRequest(Message msg) {
            if (msg.obj instanceof TMESPlayerRequest) {
                TMESPlayerRequest request = (TMESPlayerRequest) msg.obj;
                // Forwards the player's own HTTP request through the app's network layer and hands
                // the response back to the request's callback with the same host.
                NetAdapter.postJson(request.host, request.params, (code, message, data) -> {
                    request.callback.onHttpResponse(request.host, code, message, data);
                });
            }
        }

        private void handleSwitchDefinition(Message msg) {
            // Posted to the main thread because it reads resources and builds spans for a UI tip.
            MainTools.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null != msg && msg.obj instanceof String) {
                        try {
                            String definitiontext = msg.obj.toString();
                            if (TextUtils.isEmpty(definitiontext)) {
                                return;
                            }
                            String prefix = mContext.getString(R.string.tmes_text_definition_toast);
                            String result = prefix + definitiontext;
                            int prefixLen = prefix.length();
                            SpannableStringBuilder builder = new SpannableStringBuilder(result);
                            // Only the definition text is coloured: with a 4-character prefix and
                            // definition "720P", the span covers indices 4 to 8 of the combined
                            // string.
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                                    mContext.getResources().getColor(R.color.tmes_color_player_setting_act_content));
                            builder.setSpan(
                                    foregroundColorSpan, prefixLen, prefixLen + definitiontext.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            );
                            NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(mContext, builder));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private void handleBufferStartEvent() {
            // Only the start is recorded here; the end event decides whether the stall counted.
            startBufferingTime = System.currentTimeMillis();
            // startTime marks the first stall of the window and is kept until the window is reset
            // after a warning or once it is older than TOTAL_BUFFER_TIME.
            if (startTime == 0 || (startBufferingTime - startTime) / 1000 >= TOTAL_BUFFER_TIME) {
                startTime = startBufferingTime;
                bufferCount = 0;
            }
            // Delayed so brief stalls never flash the loading overlay.
            MainTools.getInstance().postDelayed(mLoadingRunnable, BUFFER_LOADING_DELAY);
        }

        private void handleBufferEndEvent() {
            MainTools.getInstance().removeCallbacks(mLoadingRunnable);
            long endTime = System.currentTimeMillis();
            // Both values are truncated to whole seconds, so a 9.9 s stall counts as 9 and is not
            // counted.
            long range = (endTime - startTime) / 1000;
            long bufferDuration = (endTime - startBufferingTime) / 1000;
            // Example: stalls ending at 12 s, 30 s and 50 s of a window, each lasting at least 10
            // s, raise the count to 3 and trigger the warning.
            if (range < TOTAL_BUFFER_TIME && bufferDuration >= MAX_BUFFER_TIME) {
                bufferCount++;
                if (bufferCount >= TOTAL_BUFFER_COUNT) {
                    showQualityChangeWarn();
                    // The window and the count are reset here after a warning, and also when a
                    // stall starts after the window expired.
                    startTime = 0;
                    bufferCount = 0;
                }
            }
            // Hides the loading overlay, or any other state shown meanwhile, once data flows
            // again.
            mPlayerStateControl.dismissStateLayoutInMain();
        }

    };

    private void showQualityChangeWarn() {
        // Forced display, posted because the buffering handlers run on the player's callback
        // thread.
        MainTools.getInstance().post(() -> mPlayerStateControl.showContentForce(R.string.tmes_text_quality_change_warn));
    }

    /**
     * 设置播放器状态
     */
    private void setState(TMEPlayerState state, Message msg) {
        // All state handling runs on the main thread; the two flags at the end are written there
        // too, so isPauseOrStop() reflects the last state posted.
        MainTools.getInstance().post(() -> {
            if (state == TMEPlayerState.UserPaused) {
                showPlayWarnState(R.string.tmes_text_play_pause);
            } else if (state == TMEPlayerState.Stopped) {
                showPlayWarnState(R.string.tmes_text_play_stop);
            } else if (state == TMEPlayerState.Interrupt) {
                showPlayWarnState(R.string.tmes_text_play_failed);
            } else if (state == TMEPlayerState.Error) {
                showPlayWarnState(R.string.tmes_text_play_failed);
                // arg1 carries the player's error code when a message is present; 0 is reported
                // otherwise.
                RoomReportInfo.reportPlayFailed(msg == null ? 0 : msg.arg1);
            } else if (state == TMEPlayerState.Playing) {
                mPlayerStateControl.dismissStateLayout();
                if (mPlayerListener != null) {
                    mPlayerListener.play();
                }
            } else if (state == TMEPlayerState.Preparing) {
                // On mobile data without acceptance, passMobileNet shows the warning and pauses
                // instead of the loading overlay.
                if (passMobileNet()) {
                    mPlayerStateControl.showLoading();
                }
            } else if (state == TMEPlayerState.Prepared) {
                if (mPlayerListener != null) {
                    mPlayerListener.prepared();
                }
                // 在后台时保持暂停
                if (isOnBackground) {
                    // Prepared does not auto-start while in the background; onResume later calls
                    // resume().
                    mTMESPlayerComponents.pause();
                } else {
                    mTMESPlayerComponents.start();
                }
            }
            // Any state other than Stopped or UserPaused clears these flags, so e.g. Playing after
            // a pause makes isPauseOrStop() false.
            isStopped = (state == TMEPlayerState.Stopped);
            isPausing = (state == TMEPlayerState.UserPaused);
        });
    }

    private void showPlayWarnStateForce(int id) {
        showPlayWarnState(id, true);
    }

    private void showPlayWarnState(int id) {
        showPlayWarnState(id, false);
    }

    /**
     * Does nothing while the cover is visible or there is no player, so warnings never cover the
     * cover image; otherwise it shows the text and tells the listener playback stopped.
     */
    private void showPlayWarnState(int id, boolean forceShow) {
        if (isPlayCover() || mTMESPlayerComponents.getPlayer() == null) {
            return;
        }
        if (forceShow) {
            mPlayerStateControl.showContentForce(id);
        } else {
            mPlayerStateControl.showContent(id);
        }
        if (mPlayerListener != null) {
            mPlayerListener.stop();
        }
    }

    /**
     * Applies a new network type (1 mobile, 2 Wi-Fi, 3 none); auto lets the change resume or start
     * playback by itself, otherwise only the overlay changes.
     */
    public void netStateChange(int netType, boolean auto) {
        if (isPlayCover() || mTMESPlayerComponents.getPlayer() == null) {
            return;
        }
        TMELog.i(TAG, "netStateChange oldType=" + mNetState + " newType=" + netType);
        mNetState = netType;
        // 无网络
        if (netType == 3) {
            showPlayWarnStateForce(R.string.tmes_text_no_network_warn);
            // pause() stops a live room and pauses on-demand content, so the later resume path
            // matches.
            pause();
            return;
        }

        if (netType == 1) {
            // 移动网络且忽略移动网络警告
            if (passMobileNet()) {
                if (auto) {
                    resumePlay();
                }
            }
        } else if (netType == 2) {
            // play() stopped at the mobile warning before any request, so reaching Wi-Fi starts
            // fresh playback instead of resuming.
            if (isMobileNetStart) {
                // 在移动网络下未开始播放，切换到WIFI后重新开始播放
                if (!showManualStartWarn()) {
                    if (auto) {
                        startPlay();
                    }
                }
            } else {
                if (!showManualStartWarn()) {
                    if (auto) {
                        resumePlay();
                    }
                }
            }
        }
    }

    // 通过移动网络，true：通过，false：不通过
    private boolean passMobileNet() {
        TMELog.d(TAG, "handleMobileNet is called, ignoreMobileNetWarming=" + ignoreMobileNetWarming + " " + "mNetState" +
                "=" + mNetState);
        // Fails only on mobile data before the user accepted it; Wi-Fi, no network and the initial
        // -1 all pass.
        if (mNetState == 1 && !ignoreMobileNetWarming) {
            TMELog.d(TAG, "handleMobileNet is called");
            showPlayWarnStateForce(R.string.tmes_text_mobile_net_warn);
            pause();
            return false;
        }
        return true;
    }

    private void startPlay() {
        // Posted so mRoomInfo is read and the start time recorded on the main thread; a room that
        // became invalid meanwhile is skipped.
        MainTools.getInstance().post(() -> {
            if (isInvalidRoom()) {
                return;
            }
            mPlayStartTime = System.currentTimeMillis();
            playWithVid(mRoomInfo.vid, mRoomInfo.vidType);
        });
    }

    private void resumePlay() {
        MainTools.getInstance().post(() -> {
            // Re-checked on the main thread because a tap or play() may have changed these values
            // since the post.
            if (!isInvalidRoom() && mTMESPlayerComponents.getPlayer() != null && !needManualStartPlayer) {
                resume();
            }
        });
    }

    private void loadRoomData() {
        NotifyEvent.publish("loadRoomDataEvent");
    }

    /**
     * 显示播放器封面
     */
    public void showPlayerCover(String url) {
        mTMESPlayerComponents.stop();
        // A cover means the room changed state, so the next mobile-data play asks for acceptance
        // again.
        ignoreMobileNetWarming = false;
        // 隐藏播放区域
        if (mPlayerSurfaceContainer != null) {
            mPlayerSurfaceContainer.setVisibility(View.INVISIBLE);
        }
        mPlayerStateControl.dismissStateLayout();

        initPlayerCover();

        // GONE means play() hid the cover, so the no-video tip is shown again; a still-visible
        // cover with the same url is left untouched to avoid reloading the animation.
        if (mPlayerCoverView.getVisibility() == View.GONE) {
            showPlayerCoverToast();
        } else if (mCoverUrl != null && mCoverUrl.equals(url)) {
            return;
        }

        mPlayerCoverView.setVisibility(View.VISIBLE);
        // apng 封面
        if (!TextUtils.isEmpty(url)) {
            mCoverUrl = url;
            ApngImageLoader.ApngConfig config = new ApngImageLoader.ApngConfig(Integer.MAX_VALUE, true, true);
            ApngImageLoader.getInstance().displayApng(url, mPlayerCoverView, config, new ApngListener() {
                @Override
                public void onLoadFinish(boolean success, String url, View targetView) {
                    super.onLoadFinish(success, url, targetView);
                }

                @Override
                public void onAnimationStart(ApngDrawable drawable) {
                    super.onAnimationStart(drawable);
                    if (drawable != null) {
                        // Resizes the view once the first frame's bitmap and bounds are known.
                        updateApngInCenter(drawable);
                    }
                }
            });
        }
    }

    /**
     * Creates the cover view lazily the first time it is needed; a new view is VISIBLE, so the
     * later GONE check in showPlayerCover fails on first use and the tip shown here is the only
     * one.
     */
    private void initPlayerCover() {
        if (mPlayerCoverView == null) {
            TMELog.d(TAG, "initPlayerCover");
            mPlayerCoverView = new ImageView(mContext);
            mPlayerCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            lp.gravity = Gravity.CENTER;
            mPlayerCoverView.setBackgroundColor(Color.BLACK);
            mPlayerCoverView.setLayoutParams(lp);
            addCoverViewToDanMuView();
            showPlayerCoverToast();
        }
    }

    private void addCoverViewToDanMuView() {
        if (mDanmuContainer != null) {
            // With danmaku disabled the cover is appended on top of the container's children;
            // otherwise it goes to index 0, below the danmaku views.
            if (Globals.getGlobalConfigSafe().getTVConfigs().disableTMESDanmuku) {
                mDanmuContainer.addView(mPlayerCoverView);
            } else {
                mDanmuContainer.addView(mPlayerCoverView, 0);
            }
        }
    }

    /**
     * Sizes the cover to fit the drawable bounds while keeping the bitmap's aspect ratio, writing
     * the result into the view's existing layout params.
     */
    private void updateApngInCenter(ApngDrawable drawable) {
        if (mPlayerCoverView == null) {
            return;
        }
        Bitmap bitmap = drawable.getBaseBitmap();
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Rect rect = drawable.getBounds();
            int maxWidth = rect.right - rect.left;
            int maxHeight = rect.bottom - rect.top;

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPlayerCoverView.getLayoutParams();
            float scaleW = maxWidth / (float) w;
            float scaleH = maxHeight / (float) h;
            // Example: a 400x200 bitmap in 1920x1080 bounds gives scaleW 4.8 and scaleH 5.4; 4.8
            // wins, giving 1920x960.
            float scale = Math.min(scaleW, scaleH);
            lp.width = (int) (w * scale);
            lp.height = (int) (h * scale);
        }
    }

    /**
     * 显示视频未播放提示
     */
    private void showPlayerCoverToast() {
        if (mContext != null) {
            NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(mContext, R.string.tmes_text_no_video_warn));
        }
    }

    /**
     * 是否正在显示封面
     */
    private boolean isPlayCover() {
        return mPlayerCoverView != null && mPlayerCoverView.getVisibility() == View.VISIBLE;
    }

    /**
     * Entry point for a room: stores it even when there is no player, so later calls such as
     * clickPlayButton can use it.
     */
    public void play(TVChannel.Room info) {
        this.mRoomInfo = info;
        if (mTMESPlayerComponents.getPlayer() == null) {
            return;
        }
        boolean isCoverViewShown = false;
        // 隐藏封面
        if (mPlayerCoverView != null) {
            isCoverViewShown = mPlayerCoverView.getVisibility() == View.VISIBLE;
            mPlayerCoverView.setVisibility(View.GONE);
        }
        // 显示播放器
        if (mPlayerSurfaceContainer != null) {
            mPlayerSurfaceContainer.setVisibility(View.VISIBLE);
        }

        // 空视频直接显示当前播放错误
        if (isInvalidRoom()) {
            showPlayWarnStateForce(R.string.tmes_text_play_failed);
            return;
        }

        // If the cover was visible, playback is deliberately made to wait for a tap.
        needManualStartPlayer = isCoverViewShown;
        mNetState = NetUtils.getReportNetStatus(mContext);
        // Recorded before the warning check so a later tap or Wi-Fi switch knows nothing has
        // started on this room.
        isMobileNetStart = mNetState == 1;
        if (isMobileNetStart && !ignoreMobileNetWarming) {
            showPlayWarnStateForce(R.string.tmes_text_mobile_net_warn);
            return;
        }

        // 播放
        if (!isPauseOrStop()) {
            startPlay();
        } else {
            needManualStartPlayer = true;
        }
        // 显示按钮
        if (needManualStartPlayer || isOnBackground) {
            showManualStartWarn();
        }
    }

    /**
     * Shows the tap-to-play prompt when required and returns whether it was required; live rooms
     * get the stop text, on-demand rooms the pause text.
     */
    private boolean showManualStartWarn() {
        if (needManualStartPlayer) {
            if (isLiveType()) {
                showPlayWarnStateForce(R.string.tmes_text_play_stop);
            } else {
                showPlayWarnStateForce(R.string.tmes_text_play_pause);
            }
        }
        return needManualStartPlayer;
    }

    //切换清晰度
    @Override
    public void setQuality(TMESPlayerSource playerSource) {
        // Switching definition needs a valid vid; without one the failure text is shown instead.
        if (isInvalidRoom()) {
            showPlayWarnState(R.string.tmes_text_play_failed);
            return;
        }
        mTMESPlayerComponents.switchDefinition(playerSource);
    }

    private boolean isInvalidRoom() {
        return mRoomInfo == null || TextUtils.isEmpty(mRoomInfo.vid);
    }

    /**
     * 开始播放实时音视频
     */
    private void playWithVid(String vid, int vidType) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        if (mTMESPlayerComponents.getPlayer() != null) {
            mTMESPlayerComponents.playLive(vid, vidType);
            // Marks that a request was really issued, so later taps and Wi-Fi switches resume
            // rather than restart.
            isMobileNetStart = false;
        }
    }

    @Override
    public void pause() {
        if (isPlayCover()) {
            return;
        }
        // Live rooms are stopped rather than paused; resume() therefore replays the vid for them.
        if (isLiveType()) {
            mTMESPlayerComponents.stop();
        } else {
            mTMESPlayerComponents.pause();
        }
    }

    private boolean isLiveType() {
        return mRoomInfo != null && TVChannel.Room.isVideoType(mRoomInfo.type);
    }

    @Override
    public void resume() {
        if (isPlayCover()) {
            return;
        }
        if (isLiveType()) {
            // Replays from the stored vid because pause() stopped the live stream.
            if (!isInvalidRoom()) {
                playWithVid(mRoomInfo.vid, mRoomInfo.vidType);
            }
        } else {
            mTMESPlayerComponents.resume();
        }
    }

    public TMESVideoInfo getPlayVideoInfo() {
        return mTMESPlayerComponents.getPlayVideoInfo();
    }

    public List<TMESVideoInfo> getVideoInfoList() {
        return mTMESPlayerComponents.getVideoInfoList();
    }

    /**
     * Clears room-related state so the next play() starts from scratch; isPausing, isStopped and
     * ignoreMobileNetWarming are left as they are.
     */
    public void release() {
        mTMESPlayerComponents.release();
        mCoverUrl = null;
        mRoomInfo = null;
        needManualStartPlayer = false;
        isOnBackground = false;
        mPlayStartTime = 0;
    }

    public void onPause() {
        // Set before pause() so a Prepared state arriving while hidden keeps the player paused.
        isOnBackground = true;
        pause();
    }

    public void onResume() {
        isOnBackground = false;
        // Skipped when no room with a vid is loaded, leaving the player untouched.
        if (!isInvalidRoom()) {
            resume();
        }
    }

    /**
     * Both flags come from the most recent state handled by setState.
     */
    public boolean isPauseOrStop() {
        return isPausing || isStopped;
    }

    @Override
    public void onDanmuContainerAdded() {
        // A cover created before the danmaku container existed, or detached from it, has no parent
        // and is added now.
        if (mPlayerCoverView != null && mPlayerCoverView.getParent() == null) {
            TMELog.d(TAG, "addComplete:");
            addCoverViewToDanMuView();
        }
    }
}
