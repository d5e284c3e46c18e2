/*
 * Drives the overlay drawn over a video player: it inflates a state layout into the host
 * container, then reacts to player events, player states, play-call result codes, stream requests
 * and network changes by showing a loading spinner, a warning text with a retry icon, a room cover
 * image, or nothing. bindSamplePlayerModule must run before init, since init looks up its views
 * inside the inflated container. Buffering start posts the shared loading runnable with a delay
 * and buffering end cancels it, so short stalls show no spinner. Warnings pass through
 * showPlayWarnState, whose output depends on the current ShowMode, and the 4G-tips flag links the
 * warning shown before play to the retry click and the network-change callbacks.
 */
package com.tencent.tme.live.player.playerview.state;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.player.playerview.player.IPlayer;
import com.tencent.tme.live.player.playerview.player.IVideoSource;
import com.tencent.tme.live.player.playerview.policy.IPlayerNetworkPolicy;
import com.tencent.tme.live.player.playerview.policy.IPolicyCallback;
import com.tencent.tme.live.player.playerview.ui.IPlayerStateCallback;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.NetUtils;

/**
 * 该类集合播放过程中会出现的所有状态（等待状态、播放失败、用户手动暂停、网络改变时的小屏恢复播放），实现{@link IVideoStateCtrl}之后可以定制展示各种状态
 *
 * @note 该类的初始化化需要在{@link IPlayer}之后
 */

public class VideoStateCtrl implements IVideoStateCtrl {

    /**
     * NORMAL shows warning text, retry icon and cover; ONELY_PAUSE_IMAGE hides the state layout
     * and keeps only the cover, with the retry icon invisible; CLEAR hides everything whenever a
     * warning is requested.
     */
    public enum ShowMode {
        NORMAL,
        ONELY_PAUSE_IMAGE,
        CLEAR
    }

    private static final String TAG = "VideoStateCtrl";

    /**
     * 加载框延迟显示时间
     * 如果缓冲超过1.2秒则显示加载圈
     */
    private static final int BUFFER_LOADING_DELAY = 1200;

    private FrameLayout mStateLayout;
    private TextView mStateTextView;
    private TMEImageView mPlayIconView;
    private ProgressBar mProgressBar;
    private TMEImageView ivPauseImage;
    private IPlayerStateCallback playerStateCallback;

    private Context mContext;
    private View mVideoStateCtrlContainer;
    private IPlayer subModulePlayer;

    private IPlayerNetworkPolicy playerNetworkPolicy;              //播放网络限制策略
    private IVideoSource mVideoSource;

    /**
     * Shared loading view: hides retry icon, warning text and cover, then shows the spinner. It is
     * run directly for immediate loading or posted with a delay for buffering; the null checks let
     * it run before init has found the views without throwing.
     */
    private final Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayIconView != null) {
                mPlayIconView.setVisibility(View.GONE);
            }
            if (mStateTextView != null) {
                mStateTextView.setText("");
            }
            if (ivPauseImage != null) {
                ivPauseImage.setVisibility(View.GONE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (mStateLayout != null) {
                mStateLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private ShowMode showMode = ShowMode.NORMAL;         //含义参见 {@link ShowMode}
    private boolean hasShowUser4GTips = false;           //当前用户是否已经被提示过在4G网络下该如何操作，核心用来控制4G网络下的播放
    /**
     * Lets onResumePlay ignore the first resume callback from the policy; the pause and
     * mobile-block callbacks clear it too, so only a resume arriving before any other policy
     * callback is skipped.
     */
    private boolean isFirstNetworkStateChanged = true;

    public VideoStateCtrl() {
    }

    @Override
    public void setPlayerNetworkPolicy(IPlayerNetworkPolicy playerNetworkPolicy) {
        this.playerNetworkPolicy = playerNetworkPolicy;
    }

    @Override
    public void bindSamplePlayerModule(ViewGroup container, IPlayer subModulePlayer,
                                       IPlayerStateCallback callback) {
        this.subModulePlayer = subModulePlayer;
        this.playerStateCallback = callback;
        // Inflated with a null parent and added with MATCH_PARENT in both dimensions, so the
        // overlay covers the container; init reads its views from this field.
        mVideoStateCtrlContainer = LayoutInflater.from(container.getContext()).inflate(
                R.layout.tmes_layout_sample_videoview_state, null);
        container.addView(mVideoStateCtrlContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void init(Context context, IVideoSource videoSource) {
        mContext = context;
        mVideoSource = videoSource;
        mStateLayout = mVideoStateCtrlContainer.findViewById(R.id.state_layout);
        mStateTextView = mVideoStateCtrlContainer.findViewById(R.id.txt_warn);
        mPlayIconView = mVideoStateCtrlContainer.findViewById(R.id.img_state);// 重试的图标
        ivPauseImage = mVideoStateCtrlContainer.findViewById(R.id.iv_pause_image);// 背景图
        showMode = ShowMode.NORMAL;
        // Retry: a source with no room makes the host get a missing-stream-info notice instead of
        // a play attempt. If the 4G warning was shown and the network status reads 1, the policy
        // records the ignored warning first; the flag is cleared either way and the doPlay code is
        // routed through monitorPlayResult.
        mPlayIconView.setOnClickListener(view -> {
            if (videoSource != null && videoSource.getRoom() == null) {
                notifyPlayerMissStreamInfo();               //无房间信息，通知上层
                return;
            }
            if (hasShowUser4GTips && playerNetworkPolicy != null
                    && NetUtils.getReportNetStatus(mContext) == 1) {
                playerNetworkPolicy.markUserIgnored4GWarning();
            }
            hasShowUser4GTips = false;
            monitorPlayResult(subModulePlayer.doPlay());
        });
        mProgressBar = mVideoStateCtrlContainer.findViewById(R.id.progressbar);
    }

    @Override
    public void release() {
        // Clears references and cancels any pending loading post so the spinner cannot appear
        // after release.
        subModulePlayer = null;
        playerStateCallback = null;
        mVideoStateCtrlContainer = null;
        hasShowUser4GTips = false;
        mVideoSource = null;
        MainTools.getInstance().removeCallbacks(mLoadingRunnable);
        mContext = null;
        showMode = ShowMode.NORMAL;
    }

    @Override
    public void handlePlayerEvent(TMEPlayerEvent eventId, Message params) {
        TMELog.d(TAG, "setVideoControlCallback[onEvent]" + eventId.name() + ",message:" + params);
        if (eventId == TMEPlayerEvent.BufferingStart) {
            handleBufferStartEvent();
        } else if (eventId == TMEPlayerEvent.BufferingEnd) {
            handleBufferEndEvent();
        }
    }

    @Override
    public void handlePlayerState(TMEPlayerState state, Message msg) {
        // A null message is treated as result 0, which is only logged.
        int result = msg == null ? 0 : msg.arg1;
        TMELog.d(TAG, "setVideoControlCallback[onState]" + state.name() + ",result:" + result);
        if (state == TMEPlayerState.UserPaused) {
            showPlayWarnState(R.string.tmes_text_play_pause);
        } else if (state == TMEPlayerState.Stopped) {
            showPlayWarnState(R.string.tmes_text_play_stop);
        } else if (state == TMEPlayerState.Interrupt) {
            showPlayWarnState(R.string.tmes_text_play_failed);
        } else if (state == TMEPlayerState.Error) {
            showPlayWarnState(R.string.tmes_text_play_failed);
        } else if (state == TMEPlayerState.Playing) {
            dismissStateLayout();
            notifyPlayerPlaying();
        } else if (state == TMEPlayerState.Preparing) {
            if (playerNetworkPolicy == null || playerNetworkPolicy.mobileNetworkPlayEnabled()) {
                // Preparing shows loading at once, without the buffering delay, and only when there
                // is no policy or the policy allows mobile network play.
                mLoadingRunnable.run();
            }
        }
    }

    @Override
    public void handlePlayingProgress(long progress, int duration) {
        // Positive progress while the overlay is visible means playback is advancing, so a
        // leftover spinner or warning is removed; progress 0 leaves the overlay as it is.
        if (progress > 0 && mStateLayout != null && mStateLayout.getVisibility() == View.VISIBLE) {
            dismissStateLayout();
        }
    }

    @Override
    public void monitorPlayResult(int code) {
        // Zero shows nothing. -8 shows the no-video text, -5 the no-network text, -3 is ignored,
        // and any other nonzero code, for example -1, shows the generic play-failed text.
        if (code != 0) {
            if (code == -8) {
                showPlayWarnState(R.string.tmes_text_no_video_warn);
            } else if (code == -5) {
                showPlayWarnState(R.string.tmes_text_no_network_warn);
            } else if (code != -3) {
                showPlayWarnState(R.string.tmes_text_play_failed);
            }
        }
    }

    @Override
    public void onStartRequestVideoStream() {
        mLoadingRunnable.run();
    }

    @Override
    public void onRequestStreamFailed() {
        // Clears the spinner shown by onStartRequestVideoStream, then chooses the no-network text
        // when the network is unavailable and the play-failed text otherwise.
        dismissStateLayout();
        if (!NetUtils.isNetworkAvailable(mContext)) {
            showPlayWarnState(R.string.tmes_text_no_network_warn);
        }else {
            showPlayWarnState(com.tencent.tme.live.biz.R.string.tmes_text_play_failed);
        }
    }

    @Override
    public void setVideoStateCtrlLayerMode(ShowMode mode) {
        // Affects only later calls to showPlayWarnState; what is already on screen is not redrawn.
        showMode = mode;
    }

    @Override
    public void forceShowCtrlStateView(int res) {
        showPlayWarnState(res);
    }

    @Override
    public boolean executeNetworkPolicyBeforeStartPlay() {
        // With no policy, play is allowed even offline. With a policy, offline shows the
        // no-network text and returns false; when the network status reads 1 and the policy
        // disallows mobile play, the 4G flag is set for the retry click and false is returned;
        // otherwise true.
        if (playerNetworkPolicy != null) {
            if (!NetUtils.isNetworkAvailable(mContext)) {
                showPlayWarnState(R.string.tmes_text_no_network_warn);
                return false;
            } else if (1 == (NetUtils.getReportNetStatus(mContext))) {
                if (!playerNetworkPolicy.mobileNetworkPlayEnabled()) {
                    hasShowUser4GTips = true;
                    showPlayWarnState(R.string.tmes_text_mobile_net_warn);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onNetworkStateChanged(int networkState) {
        if (playerNetworkPolicy != null) {
            playerNetworkPolicy.handleNetworkChanged(networkState, new IPolicyCallback() {

                @Override
                public void onPause() {
                    // Pauses and shows the no-network text, and counts as the first callback so a
                    // later resume is honoured.
                    isFirstNetworkStateChanged = false;
                    if (subModulePlayer != null) {
                        showPlayWarnState(R.string.tmes_text_no_network_warn);
                        subModulePlayer.doPause();
                    }
                }

                @Override
                public void onResumePlay() {
                    // The first resume is dropped only if no pause or mobile block came before it.
                    if (isFirstNetworkStateChanged) {
                        isFirstNetworkStateChanged = false;
                        return;
                    }
                    if (subModulePlayer != null) {
                        if (hasShowUser4GTips && subModulePlayer != null && subModulePlayer.getCurRoomInfo() == null) {
                            //已提示过4G警告且当前无房间信息时重新发起播放，否则直接恢复播放
                            monitorPlayResult(subModulePlayer.doPlay());
                        } else {
                            monitorPlayResult(subModulePlayer.doResume());
                        }
                    }
                }

                @Override
                public void cannotPlayOnMobileNetwork() {
                    // Pauses and sets the 4G flag, so a later retry click tells the policy the
                    // warning was ignored, then shows the mobile-network text.
                    isFirstNetworkStateChanged = false;
                    subModulePlayer.doPause();
                    hasShowUser4GTips = true;
                    showPlayWarnState(R.string.tmes_text_mobile_net_warn);
                }
            });
        }
    }

    private void handleBufferStartEvent() {
        // Removing first means repeated BufferingStart events restart the 1200 ms window rather
        // than stacking posts; a stall at 0 ms and another at 500 ms shows the spinner at 1700 ms
        // unless BufferingEnd arrives first.
        MainTools.getInstance().removeCallbacks(mLoadingRunnable);
        MainTools.getInstance().postDelayed(mLoadingRunnable, BUFFER_LOADING_DELAY);
    }

    private void handleBufferEndEvent() {
        // Cancelling before dismissing stops a pending post from bringing the spinner back after
        // buffering has ended.
        MainTools.getInstance().removeCallbacks(mLoadingRunnable);
        dismissStateLayout();
    }

    private void showPlayWarnState(int warnTextStr) {
        if (mPlayIconView == null) {
            return;
        }
        // In NORMAL a resource id of 0 skips text and icon and only updates the cover;
        // showPauseImage runs after the cover was hidden, so it reappears when the room has an
        // image URL.
        if (showMode == ShowMode.NORMAL) {
            if (warnTextStr != 0) {
                mPlayIconView.setVisibility(View.VISIBLE);
                mStateLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mStateTextView.setText(warnTextStr);
                ivPauseImage.setVisibility(View.GONE);
            }
            showPauseImage();
        } else if (showMode == ShowMode.CLEAR) {
            dismissStateLayout();
        } else if (showMode == ShowMode.ONELY_PAUSE_IMAGE) {
            dismissStateLayout();
            mPlayIconView.setVisibility(View.INVISIBLE);// 重试
            showPauseImage();
        }
        // Reached in every mode, CLEAR included, so the host hears a stop even when nothing is
        // drawn; only the early return before init skips it.
        notifyPlayerStoped();
    }

    private TVChannel.Room getRoomInfo() {
        if (mVideoSource == null) {
            return null;
        }
        return mVideoSource.getRoom();
    }

    /**
     * Shows the cover, and the state layout with it, only when the source's room has a non-empty
     * image URL; otherwise hides the cover but leaves the layout as it was. When the global pop
     * live info exists with an empty vid, a no-video event is also published.
     */
    private void showPauseImage() {
        if (ivPauseImage == null) {// 背景图
            return;
        }
        TVChannel.Room room = getRoomInfo();
        if (room != null && !TextUtils.isEmpty(room.imageUrl)) {
            ivPauseImage.setVisibility(View.VISIBLE);
            mStateLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(room.imageUrl, ivPauseImage);
            if (Globals.mPopLiveInfo != null) {
                if (TextUtils.isEmpty(Globals.mPopLiveInfo.vid)) {
                    NotifyEvent.publish("poptvShowPauseImage", com.tencent.tme.live.biz.R.string.tmes_text_no_video_warn);
                }
            }
        } else {
            ivPauseImage.setVisibility(View.GONE);
        }
    }

    private void notifyPlayerPlaying() {
        if (playerStateCallback != null) {
            playerStateCallback.onPlay();
        }
    }

    private void notifyPlayerStoped() {
        if (playerStateCallback != null) {
            playerStateCallback.onStop();
        }
    }

    private void notifyPlayerMissStreamInfo() {
        if (playerStateCallback != null) {
            playerStateCallback.missValidateStreamInfo();
        }
    }

    /**
     * Resets text, spinner, layout and cover but not the retry icon, so its visibility stays until
     * the next warning or loading run changes it.
     */
    private void dismissStateLayout() {
        if (mStateTextView != null) {
            mStateTextView.setText("");
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        TMELog.i(TAG, "dismissStateLayout is called");
        if (mStateLayout != null) {
            mStateLayout.setVisibility(View.GONE);
        }
        if (ivPauseImage != null) {// 背景图
            ivPauseImage.setVisibility(View.GONE);
        }
    }
}
