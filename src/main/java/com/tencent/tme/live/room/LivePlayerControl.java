/*
 * Builds and runs the touch controls laid over a live video player. These are a bottom bar
 * (play/pause, full-screen, danmu switch, settings, quality and chat entry), three full-size
 * panels (quality, danmu settings, hot words) and a lock toggle. The constructor takes the control
 * layout, context and danmu view from the player wrapper and registers a listener. It then adds
 * every child view in a fixed order, so later children draw above earlier ones in the FrameLayout.
 * Player events update the play button and the quality list. Taps from the gesture layer toggle
 * the bottom bar, which hides itself 5 s after it is shown. Screen mode, panel visibility and lock
 * state are pushed to PlayControlCallback and KUIInfoManager, and user choices are reported
 * through RoomReportInfo and ChatReportInfo.
 */
package com.tencent.tme.live.room;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.ChatEditorView;
import com.tencent.tme.live.chat.ChatReportInfo;
import com.tencent.tme.live.chat.HotWordView;
import com.tencent.tme.live.danmu.DanmuSettingView;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.AnimationUtil;
import com.tencent.tme.live.framework.tools.CollectionsUtil;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMESPlayerSource;
import com.tencent.tme.player.TMESVideoInfo;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tmes.danmu.BaseDanmuView;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;

import java.util.List;

/**
 * Acts as the check listener for the scale, play and danmu switches and as the click listener for
 * the bar's text and button views; onCheckedChanged and onClick tell the sources apart by view id.
 */
public class LivePlayerControl implements View.OnClickListener, TMESwitchView.OnCheckChangeListener {

    private static final String TAG = "LivePlayerControl";
    /**
     * Mounted on the player container in addSystemSettingLayout, which is how single and double
     * taps reach this class.
     */
    private final PlayerSystemSettingControl mPlayerSystemSettingControl = new PlayerSystemSettingControl();
    private final FrameLayout mPlayerControlLayout;
    private final TMESLivePlayerWrapper mPlayer;
    private final Context mContext;
    private TMESwitchView mScaleButton;
    private TMESwitchView mPlayButton;
    private TextView mEditorView;
    private View mEditorLayout;

    private BaseDanmuView mDanmuView;
    private View mBottomPlayControlContainer;
    private View mBottomPlayControl;

    private DanmuSettingView mDanmuSettingView;
    private PlayerQualitySetControl mPlayerQualitySetControl;
    private HotWordView mHotWordView;
    private TMESwitchView mPlayerLockView;

    private PlayControlCallback mPlayControlCallback;
    private TextView mQualityTextView;
    private LinearLayout mQualityGroup;
    /**
     * Registered on the wrapper in the constructor. In the play button's state, checked means
     * paused, so play() unchecks it and stop() checks it.
     */
    BasePlayerWrapper.PlayerListener mPlayerListener = new BasePlayerWrapper.PlayerListener() {
        @Override
        public void getStreamInfoEnd() {
            showPlayAndQualityButton();
            TMESVideoInfo videoInfo = mPlayer.getPlayVideoInfo();
            if (videoInfo != null) {
                setQuality(mPlayer.getVideoInfoList(), videoInfo);
            } else {
                TMELog.d(TAG, "PlayerListener videoInfo is null");
            }
        }

        @Override
        public void prepared() {

        }

        @Override
        public void play() {
            if (mPlayButton != null) {
                mPlayButton.setCheck(false, false);
            }
        }

        @Override
        public void stop() {
            if (mPlayButton != null) {
                mPlayButton.setCheck(true, false);
            }
        }
    };

    /**
     * Order matters here: mDanmuView must be assigned before addBottomPlayControl, because that
     * method calls setDanmuVisible, which does nothing while the reference is null. Field
     * initializers such as mDismissPlayControlRun and isFullScreen have already run at this point,
     * so showPlayControlVisible can schedule the dismiss runnable from inside this constructor.
     */
    public LivePlayerControl(TMESLivePlayerWrapper playerWrapper) {
        mPlayerControlLayout = playerWrapper.getControlLayout();
        mContext = mPlayerControlLayout.getContext();
        mPlayer = playerWrapper;
        playerWrapper.setPlayerListener(mPlayerListener);
        mDanmuView = playerWrapper.getDanmuView();
        // Added first so the bottom bar, hot-word panel and lock view, which are added later, draw
        // above the quality panel.
        addPlayerQualitySetting();
        addDanmuSetting();
        addBottomPlayControl();
        addHotWordListLayout();
        addPlayerLockView();
        addSystemSettingLayout();
    }

    /**
     * Posted to the control layout's message queue so the change runs on its UI thread. INVISIBLE
     * keeps the buttons' space in the bar, so the other controls do not shift.
     */
    public void hidePlayAndQualityButton() {
        if (mPlayerControlLayout != null) {
            mPlayerControlLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayButton != null) {
                        mPlayButton.setVisibility(View.INVISIBLE);
                    }
                    if (mQualityGroup != null) {
                        mQualityGroup.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public void showPlayAndQualityButton() {
        if (mPlayerControlLayout != null) {
            mPlayerControlLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayButton != null) {
                        mPlayButton.setVisibility(View.VISIBLE);
                    }
                    if (mQualityGroup != null) {
                        mQualityGroup.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Refreshes the cached danmu reference from the wrapper. Visibility, message adds, settings,
     * pause/resume and release all use this cached view, while single taps read the wrapper's view
     * directly.
     */
    public void setDanmuView() {
        if (mPlayer != null) {
            mDanmuView = mPlayer.getDanmuView();
        }
    }

    /**
     * A 30 dp square switch pinned to the left edge and centred vertically. It starts GONE, and
     * setPlayerLockViewState only shows it in full screen.
     */
    private void addPlayerLockView() {
        mPlayerLockView = new TMESwitchView(mContext);
        mPlayerLockView.setImageResource(R.drawable.tmes_img_player_toast_unlock_icon, R.drawable.tmes_img_player_toast_lock_icon, false);
        int buttonSize = DeviceUtils.dip2px(mContext, 30.0f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                buttonSize, buttonSize);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mPlayerLockView.setVisibility(View.GONE);
        mPlayerControlLayout.addView(mPlayerLockView, params);
        mPlayerLockView.setOnCheckChangeListener(new TMESwitchView.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(int id, boolean checked) {
                // Checked means locked. Locking hides only the inner control container, not the
                // whole bar, and double-tap screen switching is also refused while locked (see
                // isPlayerLock).
                setPlayerBottomContainerState(!checked);
                if (mPlayControlCallback != null) {
                    mPlayControlCallback.lockState(checked);
                }
            }
        });
    }

    /**
     * Both conditions are needed. For example, showBottomPlayControlAnimation passes true, but in
     * portrait, where isFullScreen is false, the lock stays GONE.
     */
    public void setPlayerLockViewState(boolean showLockView) {
        if (mPlayerLockView != null) {
            mPlayerLockView.setVisibility(showLockView && isFullScreen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inflates the bar without attaching it, then adds it at the bottom with the portrait
     * controller height. switchScreenMode later swaps that height for the full-screen one.
     */
    private void addBottomPlayControl() {
        mBottomPlayControl = LayoutInflater.from(mContext).inflate(R.layout.tme_play_bottom_control_bar, mPlayerControlLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mBottomPlayControl.getResources().getDimensionPixelSize(R.dimen.tmes_video_controller_height));
        params.gravity = Gravity.BOTTOM;
        mPlayerControlLayout.addView(mBottomPlayControl, params);
        mBottomPlayControlContainer = mBottomPlayControl.findViewById(R.id.control_container);

        mScaleButton = mBottomPlayControl.findViewById(R.id.scale_btn);
        mScaleButton.setOnCheckChangeListener(this);

        mPlayButton = mBottomPlayControl.findViewById(R.id.play_btn);
        mPlayButton.setCheck(true); //默认是暂停状态
        mPlayButton.setOnCheckChangeListener(this);

        mEditorLayout = mBottomPlayControl.findViewById(R.id.edit_layout);
        mEditorView = mBottomPlayControl.findViewById(R.id.edit_text);
        mEditorView.setOnClickListener(this);

        TMESwitchView danmuSwitch = mBottomPlayControl.findViewById(R.id.danmu_switch);
        // The danmu switch starts from the saved preference, which defaults to true when nothing
        // is stored, and onCheckedChanged writes it back.
        boolean danmuShow = UserInfoPref.getLiveDanmuShow(true);
        danmuSwitch.setCheck(danmuShow);
        setDanmuVisible(danmuShow);
        danmuSwitch.setOnCheckChangeListener(this);
        TMEImageView settingBtn = mBottomPlayControl.findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);

        // When the global SDK config disables danmu, the switch and the settings button are
        // removed from the bar and the danmu view is hidden, whatever the saved preference says.
        if (Globals.getGlobalConfigSafe().getSDKConfigs().danmuVisible) {
            danmuSwitch.setVisibility(View.VISIBLE);
            settingBtn.setVisibility(View.VISIBLE);
            setDanmuVisible(danmuShow);
        } else {
            danmuSwitch.setVisibility(View.GONE);
            settingBtn.setVisibility(View.GONE);
            setDanmuVisible(false);
        }

        mQualityGroup = mBottomPlayControl.findViewById(R.id.quality_group);
        mQualityTextView = mBottomPlayControl.findViewById(R.id.txt_quality);
        mQualityGroup.setOnClickListener(this);

        TextView hotWordText = mBottomPlayControl.findViewById(R.id.edit_hot);
        hotWordText.setOnClickListener(this);

        // Shows the bar at startup and starts the 5 s auto-dismiss timer.
        showPlayControlVisible();
    }

    /**
     * The quality panel is created hidden. Choosing an entry switches the stream, and show/hide
     * report panel id 1 to KUIInfoManager and tell the callback that a setting panel is open.
     */
    private void addPlayerQualitySetting() {
        mPlayerQualitySetControl = new PlayerQualitySetControl(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mPlayerControlLayout.addView(mPlayerQualitySetControl, params);
        mPlayerQualitySetControl.setQualityCallback(new PlayerQualitySetControl.QualityCallback() {
            @Override
            public void quality(TMESVideoInfo videoInfo) {
                // Reported before mPlayer.setQuality, so reportQualitySetting still reads the old
                // definition from the player as the "current" value.
                reportQualitySetting(videoInfo.definition);
                // Only definition, vid, vidType and sourceType are copied into the new source
                // handed to the player.
                TMESPlayerSource source = new TMESPlayerSource();
                source.definition = videoInfo.definition;
                source.vid = videoInfo.vid;
                source.vidType = videoInfo.vidType;
                source.sourceType = videoInfo.sourceType;
                mPlayer.setQuality(source);
                setQualityView(videoInfo);
            }

            @Override
            public void show() {
                setSettingPanelState(true);
                KUIInfoManager.getInstance().setBizPanelShow(1, true);
            }

            @Override
            public void hide() {
                setSettingPanelState(false);
                KUIInfoManager.getInstance().setBizPanelShow(1, false);
            }
        });
        mPlayerQualitySetControl.hideImmediately();
    }


    /**
     * Each setting callback changes the danmu view and then reports which item changed, as 1 for
     * show type, 2 for size and 3 for alpha. Panel visibility uses panel id 2. Nothing happens
     * while no danmu view is cached.
     */
    private void addDanmuSetting() {
        mDanmuSettingView = new DanmuSettingView(mContext);
        mDanmuSettingView.setSettingCallback(new DanmuSettingView.SettingCallBack() {
            @Override
            public void showType(int type) {
                if (mDanmuView != null) {
                    mDanmuView.setShowType(type);
                    reportDanmuSettingChoose(1);
                }
            }

            @Override
            public void size(int type) {
                if (mDanmuView != null) {
                    mDanmuView.setSizeType(type);
                    reportDanmuSettingChoose(2);
                }

            }

            @Override
            public void alpha(int alpha) {
                if (mDanmuView != null) {
                    mDanmuView.setAlpha(alpha);
                    reportDanmuSettingChoose(3);
                }
            }

            @Override
            public void show() {
                setSettingPanelState(true);
                KUIInfoManager.getInstance().setBizPanelShow(2, true);
            }

            @Override
            public void hide() {
                setSettingPanelState(false);
                KUIInfoManager.getInstance().setBizPanelShow(2, false);
            }
        });
        mPlayerControlLayout.addView(mDanmuSettingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mDanmuSettingView.hide();
    }

    /**
     * Sends the danmu view's settings after the change, with the position type shifted by one. For
     * example, a position type of 0 is reported as 1.
     */
    private void reportDanmuSettingChoose(int chooseType) {
        if (mDanmuView != null) {
            RoomReportInfo.reportDanmuSettingChoose(mDanmuView.getPositionType() + 1, mDanmuView.getSizeType(), mDanmuView.getAlphaFactorPercent(), chooseType);
        }
    }

    /**
     * Reports the change from the playing definition to the chosen one. The current definition
     * stays "" when the player or its video info is missing, and nothing is reported when the
     * chosen definition is null.
     */
    private void reportQualitySetting(String selectDefinition) {
        TMESVideoInfo playVideoInfo;
        String currentDefinition = "";
        if (mPlayer != null && (playVideoInfo = mPlayer.getPlayVideoInfo()) != null) {
            currentDefinition = playVideoInfo.definition;
        }
        if (selectDefinition != null) {
            RoomReportInfo.reportDefinitionChoose(currentDefinition, selectDefinition);
        }
    }


    /**
     * In full screen the danmu view's top margin is set to the tme_video_top_height dimension, and
     * in portrait it is set to 0. The danmu view is then told which mode it is in.
     */
    private void setDanmuLayout(boolean fullScreen) {
        if (mDanmuView != null) {
            int value;
            if (fullScreen) {
                value = (int) mContext.getResources().getDimension(R.dimen.tme_video_top_height);
            } else {
                value = 0;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDanmuView.getLayoutParams();
            layoutParams.topMargin = value;
            mDanmuView.switchScreen(fullScreen);
        }
    }

    /**
     * The hot-word panel uses panel id 3. It is set to full-screen layout and loads its word list
     * once at creation, and updateEnterRoomConfig reloads it later.
     */
    private void addHotWordListLayout() {
        mHotWordView = new HotWordView(mContext);
        mHotWordView.setCallback(new HotWordView.Callback() {
            @Override
            public void show() {
                setSettingPanelState(true);
                KUIInfoManager.getInstance().setBizPanelShow(3, true);
            }

            @Override
            public void hide() {
                setSettingPanelState(false);
                KUIInfoManager.getInstance().setBizPanelShow(3, false);
            }
        });
        mPlayerControlLayout.addView(mHotWordView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mHotWordView.setFullScreen(true);
        mHotWordView.refreshHotWordList();
        mHotWordView.hide();
    }

    /**
     * Skipped when the wrapper has no player container, in which case taps never toggle the bottom
     * bar and double tap never switches screen mode.
     */
    private void addSystemSettingLayout() {
        if (mPlayer.getPlayerContainer() != null) {
            mPlayerSystemSettingControl.mountTo(mPlayer.getPlayerContainer(),
                    mPlayer.getActivity(), new GestureDetector.SimpleOnGestureListener() {
                        private long lastDoubleTapTimeMs = 0;

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            if (mPlayer != null) {
                                BaseDanmuView danmuView = mPlayer.getDanmuView();
                                // The danmu view gets the tap first. If it consumes the tap, for
                                // example on a message, the bottom bar is left as it is.
                                if (danmuView != null && danmuView.onSingleTapConfirmed(e)) {
                                    return true;
                                }
                            }
                            setBottomControlState();
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            final long curTapTime = System.currentTimeMillis();
                            // Ignores a double tap that comes within 500 ms of the last accepted
                            // one. For example, with accepted taps at 1000 ms, a tap at 1300 ms is
                            // ignored, and a tap at 1600 ms is accepted because only accepted taps
                            // move lastDoubleTapTimeMs.
                            if (curTapTime - lastDoubleTapTimeMs < 500) {
                                return super.onDoubleTap(e);
                            }
                            lastDoubleTapTimeMs = curTapTime;
                            if (mScaleButton != null && !isPlayerLock()) {
                                // The tag marks this switch as coming from a double tap:
                                // reportScreenMode reports the tag "2" while it is set, and the
                                // default "1" once it is cleared after setCheck.
                                mScaleButton.setTag(String.valueOf(2));
                                mScaleButton.setCheck(!isFullScreen);
                                mScaleButton.setTag(null);
                            }
                            return super.onDoubleTap(e);
                        }
                    });
        }
    }

    /**
     * Locked means the lock switch is currently in its active state. With no lock view, the player
     * counts as unlocked.
     */
    private boolean isPlayerLock() {
        return mPlayerLockView != null && mPlayerLockView.isAct();
    }

    /**
     * Shows or hides only the control container inside the bar. The lock switch calls this with
     * the opposite of its lock state.
     */
    public void setPlayerBottomContainerState(boolean show) {
        if (mBottomPlayControlContainer != null) {
            mBottomPlayControlContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void updateEnterRoomConfig() {
        if (mHotWordView != null) {
            mHotWordView.refreshHotWordList();
        }
    }

    /**
     * The label is updated through setQualityView, and the list is handed to the quality panel
     * through a post, so both changes run on the UI thread even when this is called from a player
     * callback.
     */
    public void setQuality(final List<TMESVideoInfo> videoInfos, final TMESVideoInfo playVideoInfo) {
        setQualityView(playVideoInfo);
        mPlayerQualitySetControl.post(new Runnable() {
            @Override
            public void run() {
                mPlayerQualitySetControl.setPlayVideoInfo(videoInfos, playVideoInfo);
            }
        });
    }

    /**
     * A null video info leaves the label unchanged. The text shown is the video info's desc field,
     * not its definition.
     */
    private void setQualityView(final TMESVideoInfo playVideoInfo) {
        if (playVideoInfo != null && mQualityTextView != null) {
            mQualityTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (mQualityTextView != null) {
                        mQualityTextView.setText(playVideoInfo.desc);
                    }
                }
            });
        }
    }

    /**
     * Besides showing or hiding the danmu view, this publishes a centred tip for the new state. It
     * does nothing, tip included, while no danmu view is cached.
     */
    private void setDanmuVisible(boolean visible) {
        if (mDanmuView == null) {
            return;
        }
        if (visible) {
            mDanmuView.show();
            NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(mContext, R.string.tmes_text_danmu_open));
        } else {
            mDanmuView.hide();
            NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(mContext, R.string.tmes_text_danmu_closed));
        }
    }

    /**
     * Toggles the bar on each confirmed single tap: GONE brings it in, and any other state starts
     * the out animation.
     */
    private void setBottomControlState() {
        if (mBottomPlayControl != null && mBottomPlayControl.getVisibility() == View.GONE) {
            showBottomPlayControlAnimation();
        } else {
            dismissBottomPlayControlAnimation();
        }
    }

    /**
     * The pending dismiss is removed before a new one is posted, so the bar hides 5 s after the
     * latest show. For example, showing at 0 s and again at 3 s hides it at 8 s, not at 5 s. Panel
     * id 4 stands for the bottom bar.
     */
    private void showPlayControlVisible() {
        if (mBottomPlayControl != null) {
            mBottomPlayControl.setVisibility(View.VISIBLE);
            MainTools.getInstance().removeCallbacks(mDismissPlayControlRun);
            MainTools.getInstance().postDelayed(mDismissPlayControlRun, 5000);
            KUIInfoManager.getInstance().setBizPanelShow(4, true);
        }
    }

    /**
     * Runs the bottom-in animation, tells the callback the bar came in, and offers the lock
     * switch, which appears only in full screen.
     */
    private void showBottomPlayControlAnimation() {
        if (mBottomPlayControl != null) {
            showPlayControlVisible();
            Animation animation = AnimationUtil.bottomIn(mContext);
            if (animation != null) {
                mBottomPlayControl.startAnimation(animation);
            }
            if (mPlayControlCallback != null) {
                mPlayControlCallback.bottomIn(isFullScreen);
            }
            setPlayerLockViewState(true);
        }
    }

    /**
     * Does nothing when the bar is already GONE. When an animation exists, the bar is only set
     * GONE and panel id 4 cleared when the animation ends. Without an animation this happens at
     * once. The callback and the lock view are updated right away in both cases.
     */
    private void dismissBottomPlayControlAnimation() {
        if (mBottomPlayControl != null && mBottomPlayControl.getVisibility() != View.GONE) {
            Animation animation = AnimationUtil.bottomOut(mContext, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mBottomPlayControl != null) {
                        mBottomPlayControl.setVisibility(View.GONE);
                        KUIInfoManager.getInstance().setBizPanelShow(4, false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (animation != null) {
                mBottomPlayControl.startAnimation(animation);
            } else {
                mBottomPlayControl.setVisibility(View.GONE);
                KUIInfoManager.getInstance().setBizPanelShow(4, false);
            }
            if (mPlayControlCallback != null) {
                mPlayControlCallback.bottomOut(isFullScreen);
            }
            setPlayerLockViewState(false);
        }
    }

    /**
     * Updated only in switchScreenMode and read by the lock view, the callbacks and double-tap
     * handling. It starts as portrait.
     */
    private boolean isFullScreen = false;

    public void setEditText(String showText) {
        if (mEditorView != null) {
            mEditorView.setText(showText);
        }
    }

    /**
     * Wraps a single message in a list so it goes through the same checks as addDanmuMsgList.
     */
    public void addDanmuMsg(ChatMsgBean chatMsgBean) {
        addDanmuMsgList(CollectionsUtil.arrayListOf(chatMsgBean));
    }

    /**
     * Messages are dropped, not queued, while the list or danmu view is null, while the SDK config
     * disables danmu, or while the user's saved preference has danmu switched off.
     */
    public void addDanmuMsgList(List<ChatMsgBean> itemList) {
        if (itemList == null) {
            return;
        }
        if (mDanmuView == null
                || !Globals.getGlobalConfigSafe().getSDKConfigs().danmuVisible) {
            return;
        }
        if (!UserInfoPref.getLiveDanmuShow(true)) {
            return;
        }
        for (ChatMsgBean chatMsgBean : itemList) {
            mDanmuView.addMsg(chatMsgBean);
        }
    }

    /**
     * Globals.isFullScreen and the danmu layout change on every call. The local isFullScreen flag,
     * the bar's size, padding and margins, and the KUIInfoManager state only change once a
     * PlayControlCallback has been set, so setPlayControlCallback must come before the first
     * screen switch.
     */
    private void switchScreenMode(boolean full) {
        Globals.isFullScreen = full;
        setDanmuLayout(full);
        if (mPlayControlCallback != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBottomPlayControl.getLayoutParams();
            Resources resources = mBottomPlayControl.getResources();
            if (full) {
                mPlayControlCallback.zoomIn();
                isFullScreen = true;
                // In full screen the chat entry is shown, and the bar takes the full-screen
                // height, equal horizontal padding and the full-screen bottom padding. Then it is
                // animated in, which restarts the 5 s timer and shows the lock switch.
                if (mEditorLayout != null) {
                    mEditorLayout.setVisibility(View.VISIBLE);
                }
                params.height = resources.getDimensionPixelSize(R.dimen.tmes_video_controller_height_fullscreen);
                int marginLeft = resources.getDimensionPixelSize(R.dimen.tmes_video_controller_horizontal_margin);
                int marginRight = resources.getDimensionPixelSize(R.dimen.tmes_video_controller_horizontal_margin);
                mBottomPlayControl.setPadding(marginLeft, 0, marginRight,
                        resources.getDimensionPixelSize(R.dimen.tmes_video_controller_padding_bottom_fullscreen));
                showBottomPlayControlAnimation();
            } else {
                mPlayControlCallback.zoomOut();
                isFullScreen = false;
                // In portrait the chat entry becomes INVISIBLE, keeping its space. The bar returns
                // to the portrait height with zero side margins and padding, and the lock switch
                // is hidden.
                if (mEditorLayout != null) {
                    mEditorLayout.setVisibility(View.INVISIBLE);
                }
                params.height = resources.getDimensionPixelSize(R.dimen.tmes_video_controller_height);
                params.leftMargin = 0;
                params.rightMargin = 0;
                mBottomPlayControl.setPadding(0, 0, 0,
                        resources.getDimensionPixelSize(R.dimen.tmes_video_controller_padding_bottom));
                setPlayerLockViewState(false);
            }
            mBottomPlayControl.setLayoutParams(params);
            KUIInfoManager.getInstance().setFullScreen(full);
        }
        reportScreenMode();
    }

    /**
     * Reports the tag left on the scale button, which is "2" during a double tap. An empty or
     * missing tag, as with a tap on the button itself, reports "1".
     */
    private void reportScreenMode() {
        if (mScaleButton != null) {
            Object tag = mScaleButton.getTag();
            if (tag instanceof String && !TextUtils.isEmpty(tag.toString())) {
                RoomReportInfo.reportScreenMode(tag.toString());
            } else {
                RoomReportInfo.reportScreenMode(String.valueOf(1));
            }
        }
    }

    @Override
    public void onCheckedChanged(int checkId, boolean check) {
        // The scale button's checked state means full screen.
        if (checkId == R.id.scale_btn) {
            switchScreenMode(check);
        } else if (checkId == R.id.play_btn) {
            if (mPlayer != null) {
                // Checked means paused, so the player is paused and play state 2 is reported.
                // Unchecking goes through the wrapper's play-button handling. In every case the
                // bar starts hiding after the press.
                if (check) {
                    mPlayer.pause();
                    mPlayer.reportPlayState(2);
                } else {
                    mPlayer.clickPlayButton();
                }
            }
            dismissBottomPlayControlAnimation();
        } else if (checkId == R.id.danmu_switch) {
            // Applies the choice, reports it and saves it as the new preference, which
            // addDanmuMsgList reads for later messages.
            setDanmuVisible(check);
            RoomReportInfo.reportDanmuSwitch(check);
            UserInfoPref.saveLiveDanmuShow(check);
            dismissBottomPlayControlAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that NoDoubleClickUtils sees as repeats are ignored.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.edit_text) {
            String content = mEditorView.getText().toString();
            // A fresh ChatEditorView is created on each click and opened with the text shown in
            // the bar, or "" when that text is empty. The bar text is then cleared.
            ChatEditorView editorView = new ChatEditorView(mContext);
            if (editorView.popWindow.isShowing()) {
                return;
            }
            if (!TextUtils.isEmpty(content)) {
                editorView.show(mEditorView, content);
            } else {
                editorView.show(mEditorView, "");
            }
            //清除编辑框显示内容
            setEditText(null);
            ChatReportInfo.reportEditTextEntry();
        } else if (id == R.id.setting_btn) {
            // Each entry opens its own panel, reports the entry, and starts hiding the bar so it
            // does not cover the panel.
            if (mDanmuSettingView != null) {
                mDanmuSettingView.show();
                if (mDanmuView != null) {
                    // Reports the danmu settings at the moment the panel opens, with the same +1
                    // shift on position type as reportDanmuSettingChoose.
                    RoomReportInfo.reportSettingChooseShow(mDanmuView.getPositionType() + 1, mDanmuView.getSizeType(), mDanmuView.getAlphaFactorPercent());
                }
            }
            dismissBottomPlayControlAnimation();
            RoomReportInfo.reportDanmuSettingEntry();
        } else if (id == R.id.quality_group) {
            if (mPlayerQualitySetControl != null) {
                mPlayerQualitySetControl.show();
                RoomReportInfo.reportDefinitionChooseShow();
            }
            dismissBottomPlayControlAnimation();
            RoomReportInfo.reportDefinitionEntry();
        } else if (id == R.id.edit_hot) {
            if (mHotWordView != null) {
                mHotWordView.show();
                ChatReportInfo.reportHotWordsChooseShow();
            }
            ChatReportInfo.reportHotWordsEntry();
            dismissBottomPlayControlAnimation();
        }
    }

    /**
     * Shared by the quality, danmu and hot-word panels. It tells the callback whether a panel is
     * open, together with the current screen mode.
     */
    private void setSettingPanelState(boolean show) {
        if (mPlayControlCallback != null) {
            mPlayControlCallback.settingState(isFullScreen, show);
        }
    }

    /**
     * Posted on MainTools by showPlayControlVisible, and removed there and in release.
     */
    private final Runnable mDismissPlayControlRun = new Runnable() {
        @Override
        public void run() {
            dismissBottomPlayControlAnimation();
        }
    };

    /**
     * Destroys the cached danmu view and removes any pending auto-dismiss, so the bar's animation
     * is not started after release.
     */
    public void release() {
        if (mDanmuView != null) {
            mDanmuView.destroy();
        }
        MainTools.getInstance().removeCallbacks(mDismissPlayControlRun);
    }

    /**
     * Pause and resume only affect the cached danmu view; playback itself is not touched here.
     */
    public void onPause() {
        if (mDanmuView != null) {
            mDanmuView.pause();
        }
    }

    public void onResume() {
        if (mDanmuView != null) {
            mDanmuView.resume();
        }
    }

    /**
     * Set this before switching screen mode: until it is set, switchScreenMode skips the bar
     * layout and the isFullScreen update.
     */
    public void setPlayControlCallback(PlayControlCallback playControlCallback) {
        mPlayControlCallback = playControlCallback;
    }

    /**
     * Receives bar in/out events with the screen mode at that moment, zoomIn/zoomOut on screen
     * switches, lock changes, and settingState(full, start), where start is true when a setting
     * panel opens.
     */
    public interface PlayControlCallback {

        void bottomIn(boolean isFullScreen);

        void bottomOut(boolean isFullScreen);

        void zoomIn();

        void zoomOut();

        void settingState(boolean full, boolean start);

        void lockState(boolean isLock);
    }
}
