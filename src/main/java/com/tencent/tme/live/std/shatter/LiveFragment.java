/*
 * Shows one live room: a loadRoomDataEvent notification fetches the channel list, and the first
 * room of the first channel is rendered as a title, an online count, a type label and either a
 * cover image or a video player. Callbacks from LivePlayerControl switch the page between windowed
 * and full mode by rewriting the margins of the play container and the title bar. Every event in
 * mEvents is registered in setViews and handled in onNotify. bindViews must run before setViews,
 * because setViews uses the control and the views it creates. onPause adds the cover stack and
 * reports leaving the room, onResume removes the stack, and onPreDestroy releases the player, the
 * control and the reward view.
 */
package com.tencent.tme.live.std.shatter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomUserNumMsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.log.LogUploadManager;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.framework.shatter.BaseNotifyFragment;
import com.tencent.tme.live.framework.tools.AnimationUtil;
import com.tencent.tme.live.framework.tools.ArrayUtil;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.tools.PBUtils;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.VideoTips;
import com.tencent.tme.live.reward.RewardEnterView;
import com.tencent.tme.live.room.LivePlayerControl;
import com.tencent.tme.live.room.RoomReportInfo;
import com.tencent.tme.live.room.TMESLivePlayerWrapper;
import com.tencent.tme.live.std.repo.HttpRepos;
import com.tencent.tme.live.std.report.RoomStatusMonitor;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 播放视频页
 */
public class LiveFragment extends BaseNotifyFragment {

    public static final String TAG = "LiveFragment";

    /**
     * Every name here has a matching case in onNotify, so a new event needs an entry here and a
     * case there.
     */
    private static final String[] mEvents = new String[] {"connLogin",
            "noSendChatMsg",
            "receiverChatMsg",
            "updateRoomInfo", "updateRoomOnlineNum",
            "operationChatMsg", "enterRoomConfigRefresh",
            "enterLiveConfigRefresh",
            "netStateChange", "showTipOnVideoCenter",
            "loadRoomDataEvent", "AddLiveCoverStack",
            "RemoveLiveCoverStack", "KuiklyBizEvent_UploadLogForFeedback" };

    // 根布局
    private View mRootView;

    // 主背景
    private TMEImageView mMainBgImage;

    // 右边栏容器
    private RelativeLayout mRightSideBar;

    // 直播播放视频顶部标题栏区域
    private LinearLayout mLiveTitleBar;

    // 直播播放视频顶部标题框区域
    private View mTitleContainer;

    // 直播标题文本内容视图
    private TextView mTitleTextView;

    // 直播播视频在线人数文本内容视图
    private TextView mRoomOnlineNumTextView;

    /**
     * Room type badge, whose image is picked by setLabel.
     */
    private TMEImageView mLiveLabelBg;

    /**
     * Icon next to the online count; setLiveTitleBar swaps it between the full and half screen
     * variants.
     */
    private TMEImageView mRoomOnlineNumImg;

    // 直播视频播放容器
    private FrameLayout mPlayContainer;

    // 打赏入口
    private RewardEnterView mRewardEnterView;

    // 播放视频渲染器
    private TMESLivePlayerWrapper mLivePlayerWrapper;

    // 直播控制
    private LivePlayerControl mLivePlayerControl;

    // 右边栏
    private LiveRightSideFragment mLiveRightSideFragment;

    // 缓存的直播数据集合
    private final List<TVChannel> mTVChannels = new ArrayList<>();

    // 当前播放的房间
    private TVChannel.Room mCurrentRoom;

    /**
     * Draws the tips from the showTipOnVideoCenter event into the live container.
     */
    private VideoTips videoTips;
    //播放器控制事件监听
    private final LivePlayerControl.PlayControlCallback mPlayControlCallback =
            new LivePlayerControl.PlayControlCallback() {
                @Override
                public void zoomIn() {
                    handleZoomIn();
                }

                @Override
                public void zoomOut() {
                    handleZoomOut();
                }

                @Override
                public void bottomIn(boolean enable) {
                    // The title bar animates in only when enable is true, but the play bar show
                    // report is sent on every call.
                    if (enable) {
                        showLiveTitleBarAnimation();
                    }
                    RoomReportInfo.reportPlayBarShow();
                }

                @Override
                public void bottomOut(boolean enable) {
                    // Unlike bottomIn, hiding the bar sends no report.
                    if (enable) {
                        dismissLiveTitleBarAnimation();
                    }
                }

                @Override
                public void settingState(boolean change, boolean isShow) {
                    // The reward entry is changed only when the settings state actually changed,
                    // and its visibility is the opposite of the settings panel.
                    if (change) {
                        setRewardVisible(!isShow);
                    }
                }

                @Override
                public void lockState(boolean isLocked) {
                    // Locking hides only the title container; the bar around it keeps its
                    // visibility.
                    setLiveTitleBarContainer(!isLocked);
                }
            };

    // 房间信息是不是在拉取中
    private boolean isRoomsDataLoading = false;

    // 封面Stack
    private LiveCoverStack mLiveCoverStack = new LiveCoverStack(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.tme_live_fragment;
    }

    @Override
    protected void bindViews(View view) {
        // Kept for mountRewardView, which reads its parent, and for getLiveContainer.
        mRootView = view;

        // The background is looked up on the activity, not on this fragment's view, so zooming
        // changes the activity's background.
        mMainBgImage = getActivity().findViewById(R.id.main_bg);

        mLiveTitleBar = view.findViewById(R.id.liveBar);
        mTitleContainer = view.findViewById(R.id.title_container);
        mTitleTextView = view.findViewById(R.id.txt_title);
        mRoomOnlineNumTextView = view.findViewById(R.id.txt_roomOnlineNum);
        mRoomOnlineNumImg = view.findViewById(R.id.img_live_num_icon);

        mRightSideBar = view.findViewById(R.id.rightSideBar);
        mLiveLabelBg = view.findViewById(R.id.img_live_label);

        mLiveRightSideFragment = new LiveRightSideFragment();
        // Goes through the addFragment override below, which silently skips the add when there is
        // no fragment manager.
        addFragment(R.id.rightSideBar, mLiveRightSideFragment, "LiveRightSideFragment");

        mPlayContainer = view.findViewById(R.id.playContainer);
        // The wrapper renders into mPlayContainer, and the control drives that wrapper, so both
        // depend on this container.
        mLivePlayerWrapper = new TMESLivePlayerWrapper(this, mPlayContainer,
                1);
        mLivePlayerControl = new LivePlayerControl(mLivePlayerWrapper);

        videoTips = new VideoTips();

        // Must come after mRootView is set. The reward view is only created if the root already
        // has a FrameLayout parent at this point; otherwise mRewardEnterView stays null and every
        // reward call becomes a no-op.
        mountRewardView();
    }

    @Override
    public void adapterNotchUI() {
        super.adapterNotchUI();
    }

    @Override
    protected void setViews() {
        // The callback is attached before the first layout pass, so zoom and bar events are routed
        // from the start.
        this.addEvent(mEvents);
        if (mLivePlayerControl != null) {
            mLivePlayerControl.setPlayControlCallback(mPlayControlCallback);
        }
        //初始化视频播放与标题栏样式和位置
        setPlayContainer(false);
        setLiveTitleBar(false);
        TMELog.d(TAG, "setViews");
    }

    /**
     * 放大播放窗口
     */
    private void handleZoomIn() {
        // Full mode: solid player background, sidebar gone, player margins zeroed, full title bar
        // style, reward shown, title bar animated in, then listeners are told.
        mMainBgImage.setImageResource(R.color.tmes_color_player_bg);
        mRightSideBar.setVisibility(View.GONE);
        setPlayContainer(true);
        setLiveTitleBar(true);
        setRewardVisible(true);
        showLiveTitleBarAnimation();
        notifyZoomState(true);
    }

    /**
     * Broadcasts the new zoom state as LivePlayerZoom so other parts of the page can follow it.
     */
    private void notifyZoomState(boolean isFull) {
        NotifyEvent.publish("LivePlayerZoom", isFull);
    }

    /**
     * 缩小播放窗口
     */
    private void handleZoomOut() {
        mMainBgImage.setImageResource(R.drawable.tmes_img_common_bg);
        // The title bar is made visible directly, because a bottomOut in full mode may have left
        // it GONE.
        mLiveTitleBar.setVisibility(View.VISIBLE);
        mRightSideBar.setVisibility(View.VISIBLE);
        setRewardVisible(true);
        setPlayContainer(false);
        setLiveTitleBar(false);
        notifyZoomState(false);
    }

    /**
     * 添加打赏框到liveFragment里
     */
    public void mountRewardView() {
        if (mRootView.getParent() instanceof FrameLayout) {
            // The root's right padding is reused on both sides of the reward view, but only when
            // it is positive.
            int padding = mRootView.getPaddingRight();
            FrameLayout viewGroup = (FrameLayout) mRootView.getParent();
            mRewardEnterView = new RewardEnterView(viewGroup.getContext());
            if (padding > 0) {
                mRewardEnterView.setPadding(padding, 0, padding, 0);
            }
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(-2, -2);
            lp.gravity = 85;
            // A 55dp bottom margin is converted to pixels for the current screen density.
            lp.setMargins(0, 0, 0, DeviceUtils.dip2px(
                    viewGroup.getContext(), 55.0f));
            viewGroup.addView(mRewardEnterView, lp);
            // Starts hidden; zoom and settingState callbacks show it later.
            setRewardVisible(false);
        }
    }

    /**
     * 打赏框显示
     *
     * @param visible 可见性
     */
    private void setRewardVisible(boolean visible) {
        // A null check is needed because mountRewardView may not have created the view.
        if (mRewardEnterView != null) {
            if (visible) {
                mRewardEnterView.show();
            } else {
                mRewardEnterView.hide();
            }
        }
    }

    /**
     * 获取视频直播的容器
     *
     * @return 直播容器
     */
    public RelativeLayout getLiveContainer() {
        // Looked up on every call instead of cached; handleTips uses it as the host for tips.
        return mRootView.findViewById(R.id.liveContainer);
    }

    /**
     * 媒体标题栏显示带动画效果
     */
    private void showLiveTitleBarAnimation() {
        if (null != mLiveTitleBar) {
            // Visibility is set before the animation starts so the slide-in can be seen.
            mLiveTitleBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtil.topIn(getActivity());
            if (animation != null) {
                mLiveTitleBar.startAnimation(animation);
            }
        }
    }

    /**
     * 标题栏消失带动画效果
     */
    private void dismissLiveTitleBarAnimation() {
        if (null != mLiveTitleBar) {
            // The bar becomes GONE only when the slide-out ends, so it stays visible while
            // animating.
            Animation animation = AnimationUtil.topOut(getActivity(), new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    // The view is checked again because the end callback runs later than the call
                    // that started it.
                    if (mLiveTitleBar != null) {
                        mLiveTitleBar.setVisibility(View.GONE);
                    }
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            if (animation != null) {
                mLiveTitleBar.startAnimation(animation);
            } else {
                // With no animation available, the bar is hidden at once instead of staying on
                // screen.
                mLiveTitleBar.setVisibility(View.GONE);
            }
        }
    }

    private void setLiveTitleBarContainer(boolean isVisible) {
        if (mTitleContainer != null) {
            mTitleContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置视频窗口的边距
     * 通过setMargins来设置
     */
    private void setPlayContainer(boolean isFull) {
        // Assumes the container's parent is a RelativeLayout, and changes the params object in
        // place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayContainer.getLayoutParams();
        if (isFull) {
            params.setMargins(0, 0, 0, 0);
        } else {
            // Windowed top margin is title height plus top margin, so a 40px title and a 10px top
            // margin give 50px; the bottom margin comes from its own dimension.
            params.setMargins(0, (int) (getDimension(R.dimen.tme_live_player_title_height)
                    + getDimension(R.dimen.tme_live_player_top_margin)), 0, (int)
                    getDimension(R.dimen.tme_player_margin_bottom));
        }
    }

    /**
     * 大小屏显示的时候的内容排版调整
     *
     * @param isFull 是否是全屏
     */
    private void setLiveTitleBar(boolean isFull) {
        // Cast to MarginLayoutParams, changed below, and applied again at the end.
        ViewGroup.MarginLayoutParams param =
                (ViewGroup.MarginLayoutParams) mLiveTitleBar.getLayoutParams();
        if (isFull) {
            mLiveTitleBar.setGravity(Gravity.TOP);
            mLiveTitleBar.setBackgroundResource(R.drawable.tme_player_titlebar_bg);
            // Full mode pads top and right by the same horizontal margin, sets the top margin to 0
            // and fixes the height at 80dp.
            int size = getResources().getDimensionPixelSize(R.dimen.tmes_video_title_horizontal_margin);
            mLiveTitleBar.setPadding(0, size, size, 0);
            param.topMargin = 0;
            param.height = DeviceUtils.dip2px(mLiveTitleBar.getContext(), 80.0f);
            mRoomOnlineNumTextView.setTextColor(getActivity().getResources()
                    .getColor(R.color.tmes_color_player_title_full_num_content));
            mRoomOnlineNumImg.setImageResource(R.drawable.tmes_img_player_title_full_num_icon);
        } else {
            mLiveTitleBar.setGravity(Gravity.CENTER_VERTICAL);
            // Windowed mode uses the same title height and top margin dimensions as
            // setPlayContainer, so the bar fills the gap above the player.
            ImageLoaderUtil.loadBackground(R.drawable.tmes_img_player_title_bg, mLiveTitleBar);
            mLiveTitleBar.setPadding(0, 0, 0, 0);
            param.topMargin =
                    getResources().getDimensionPixelSize(R.dimen.tme_live_player_top_margin);
            param.height = getResources().getDimensionPixelSize(R.dimen.tme_live_player_title_height);
            mRoomOnlineNumTextView.setTextColor(getActivity().getResources()
                    .getColor(R.color.tmes_color_player_title_half_num_content));
            mRoomOnlineNumImg.setImageResource(R.drawable.tmes_img_player_title_half_num_icon);
        }

        // The params must be applied again for the new height and margin to take effect.
        mLiveTitleBar.setLayoutParams(param);
    }

    public void loadRoomsData() {
        // Drops new requests while one is in flight; the flag is cleared only in the callback.
        if (isRoomsDataLoading) {
            return;
        }

        isRoomsDataLoading = true;
        // The time from request to callback is reported through reportStartTrack.
        final long startTime = System.currentTimeMillis();
        HttpRepos.getRooms(tvChannels -> {
            long endTime = System.currentTimeMillis() - startTime;
            ReportBiz.reportStartTrack(2, endTime);

            // The flag is cleared before the size check, so an empty response still allows a later
            // retry.
            isRoomsDataLoading = false;
            // An empty response keeps the cached channels and the current room as they are.
            if (tvChannels.size() > 0) {
                mTVChannels.clear();
                mTVChannels.addAll(tvChannels);
                // Always the first room of the first channel; setRoom ignores a null room.
                setRoom(mTVChannels.get(0).getFirstRoom());
            }
        });
    }

    private void setRoom(final TVChannel.Room room) {
        if (room == null) {
            return;
        }

        // A full render, not a title-only one, so reward data reloads even when the room did not
        // change.
        renderRoom(room, false);
    }

    private void renderRoom(final TVChannel.Room room, boolean onlyUpdateTitle) {
        // All view updates and playback for the room happen inside runMain.
        runMain(() -> {
            mTitleTextView.setText(room.title);
            setRoomOnlineNum(room.onLineNum);
            setLabel(room.type);

            // Playback is started on every render, including title-only updates from
            // updateRoomInfo.
            play(room);

            Globals.setCurrentRoom(room);
            // No previous room or a new id fetches the enter room config and reward data; the same
            // id with onlyUpdateTitle false reloads reward only; the same id with true loads
            // neither.
            if (mCurrentRoom == null || !mCurrentRoom.id.equals(room.id)) {
                HttpRepos.getEnterRoomConfig();
                loadRewardData();
            } else if (!onlyUpdateTitle) {
                loadRewardData();
            }

            // Assigned after the comparison above, so that comparison sees the previous room.
            mCurrentRoom = room;
            //打点上报，进入房间
            reportEnterRoom();
        });
    }

    private void loadRewardData() {
        if (mRewardEnterView != null) {
            mRewardEnterView.loadData();
        }
    }

    /**
     * 设置角标
     *
     * @param type 1表示直播，2表示回播，3静态，4点播
     */
    private void setLabel(int type) {
        // Types other than 1 to 4 keep whatever label image was shown before.
        if (type == 1) {
            mLiveLabelBg.setImageResource(R.drawable.tmes_img_player_title_label_live);
        } else if (type == 2) {
            mLiveLabelBg.setImageResource(R.drawable.tmes_img_player_title_label_replay);
        } else if (type == 3) {
            mLiveLabelBg.setImageResource(R.drawable.tmes_img_player_title_label_image);
        } else if (type == 4) {
            mLiveLabelBg.setImageResource(R.drawable.tmes_img_player_title_label_vod);
        }
    }

    /**
     * 根据房间类型，选择渲染播放器还是封面
     *
     * @param room 房间信息
     */
    private void play(TVChannel.Room room) {
        // Type 3 shows the image cover and hides the play and quality buttons. Video types play
        // unless the SDK config disables the player. Any other type changes nothing.
        if (room.type == 3) {
            if (mLivePlayerWrapper != null) {
                mLivePlayerWrapper.showPlayerCover(room.imageUrl);
            }
            if (mLivePlayerControl != null) {
                mLivePlayerControl.hidePlayAndQualityButton();
            }
        } else if (TVChannel.Room.isVideoType(room.type)) {
            if (Globals.getGlobalConfigSafe().getSDKConfigs().playerDisable) {
                if (mLivePlayerControl != null) {
                    mLivePlayerControl.hidePlayAndQualityButton();
                }
            } else {
                if (mLivePlayerControl != null) {
                    mLivePlayerControl.showPlayAndQualityButton();
                }

                if (mLivePlayerWrapper != null) {
                    mLivePlayerWrapper.play(room);
                }
            }

        }
    }

    private void setRoomOnlineNum(long num) {
        // Formatted with US grouping whatever the device locale, so 1234567 shows as 1,234,567.
        mRoomOnlineNumTextView.setText(String.format(Locale.US, "%,d", num));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        TMELog.d(TAG, "onResume,mCurrentRoom=" + mCurrentRoom);
        // Paired with onPause: the cover stack is removed here and added there.
        mLiveCoverStack.removeCoverStack();

        isUserVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the cover stack is added, the reward view is stopped and leaving the room is
        // reported.
        mLiveCoverStack.addCoverStack();

        if (mRewardEnterView != null) {
            mRewardEnterView.finish();
        }

        TMELog.d(TAG, "onPause,mCurrentRoom=" + mCurrentRoom);
        reportExitRoom();
    }

    /**
     * 打点上报，退出房间
     */
    public void reportExitRoom() {
        // Nothing is reported until a room has been rendered.
        if (mCurrentRoom != null) {
            RoomStatusMonitor.getInstance().exitRoom(mCurrentRoom.id);
        }
    }

    @Override
    public void onPreDestroy() {
        super.onPreDestroy();

        // 释放渲染器
        if (mLivePlayerWrapper != null) {
            // Set to null after release so the null checks in onNotify, resumePlayer and
            // pausePlayer skip it; the control and reward view keep their references.
            mLivePlayerWrapper.release();
            mLivePlayerWrapper = null;
        }

        if (mLivePlayerControl != null) {
            mLivePlayerControl.release();
        }

        if (mRewardEnterView != null) {
            mRewardEnterView.release();
        }

        // Clears the launch flag and the cached channels, so a later load starts from an empty
        // list.
        Globals.getGameBeanSafe().fromPopTvLaunch = false;
        mTVChannels.clear();
        TMELog.d(TAG, "onPreDestroy");
    }

    public void reportEnterRoom() {
        // Entering a room is reported only while the fragment is both visible and resumed, so a
        // render while paused reports nothing.
        if (isUserVisible() && isResume()) {
            RoomStatusMonitor.getInstance().enterRoom();
        }
    }

    private void reportConnEnterRoom() {
        if (isUserVisible() && isResume()) {
            // The connLogin event uses the forced enter report, under the same visibility and
            // resume conditions.
            RoomStatusMonitor.getInstance().connEnterRoomForce();
        }
    }

    // 接收消息
    @Override
    protected void onNotify(String event, Object arg1) {
        TMELog.i(TAG, "topic:" + event + ",event:" + arg1);
        switch (event) {
            case "connLogin": {
                reportConnEnterRoom();
                break;
            }
            case "noSendChatMsg": {
                // arg1 must be non-null here, since toString is called on it directly.
                String str = arg1.toString();
                if (mLivePlayerControl != null) {
                    mLivePlayerControl.setEditText(str);
                }
                break;
            }
            case "receiverChatMsg": {
                // Chat messages are turned into danmu only while the cover stack reports the
                // player as visible.
                if (mLiveCoverStack != null && mLiveCoverStack.isPlayerVisible()) {
                    handleChatMsg(arg1);
                }
                break;
            }
            case "updateRoomInfo": {
                final Object room = arg1;
                // Title-only render; arg1 must be a TVChannel.Room.
                renderRoom((TVChannel.Room) room, true);
                break;
            }
            case "updateRoomOnlineNum":
                final Object roomInfo = arg1;
                RoomUserNumMsg bean = (RoomUserNumMsg) roomInfo;
                TMELog.d("getNum:" + bean.online_num);
                // Protobuf fields are read through PBUtils. A count for another room id is
                // ignored, so only the current room's number is shown.
                String roomId = PBUtils.stringSafe(bean.roomid);
                long online_num = PBUtils.integer2int(bean.online_num);
                if (mCurrentRoom != null && mCurrentRoom.id.equals(roomId)) {
                    setRoomOnlineNum(online_num);
                }
                break;
            case "operationChatMsg": {
                updateLiveNoticeContent(arg1);
                break;
            }
            case "enterRoomConfigRefresh": {
                if (mLivePlayerControl != null) {
                    mLivePlayerControl.updateEnterRoomConfig();
                }

                if (mRewardEnterView != null) {
                    // When the switch is open, reward data reloads only if it was off last time;
                    // when closed, the reward view is stopped.
                    if (Globals.getGlobalConfigSafe().getRoomConfigs().rewardSwitchOpen) {
                        if (!mRewardEnterView.getLastRewardSwitch()) {
                            loadRewardData();
                        }
                    } else {
                        mRewardEnterView.finish();
                    }
                }
                break;
            }
            case "netStateChange": {
                if (mLivePlayerWrapper != null) {
                    TVChannel.Room room = mCurrentRoom;
                    if (room == null) {
                        // With no current room, onNotify returns at once and nothing is passed to
                        // the player.
                        return;
                    }
                    if (TVChannel.Room.isVideoType(room.type)) {
                        // With no cover stack, the player is treated as visible.
                        boolean hasVideoNews = mLiveCoverStack != null
                                ? mLiveCoverStack.isPlayerVisible() : true;
                        // arg1 must be an Integer.
                        mLivePlayerWrapper.netStateChange((Integer) arg1, hasVideoNews);
                    }
                }
                break;
            }
            case "showTipOnVideoCenter": {
                handleTips(arg1);
                break;
            }
            case "loadRoomDataEvent": {
                loadRoomsData();
                break;
            }
            case "AddLiveCoverStack": {
                mLiveCoverStack.addCoverStack();
                break;
            }
            case "RemoveLiveCoverStack": {
                mLiveCoverStack.removeCoverStack();
                break;
            }
            case "enterLiveConfigRefresh": {
                // The danmu view is attached on both the wrapper and the control so the two stay
                // paired.
                if (mLivePlayerWrapper != null) {
                    mLivePlayerWrapper.addDanmuView();
                }
                if (mLivePlayerControl != null) {
                    mLivePlayerControl.setDanmuView();
                }
                break;
            }
            case "KuiklyBizEvent_UploadLogForFeedback": {
                JSONObject params = null;
                // Only a JSONObject argument starts a log upload; any other value, null included,
                // is ignored.
                if (arg1 != null && arg1 instanceof JSONObject) {
                    params = ((JSONObject) arg1);
                }
                if (params != null) {
                    LogUploadManager.getInstance().uploadLogByFeedBack(params);
                }
            }
        }
    }

    /**
     * Passes resume to the wrapper and the control; after onPreDestroy only the control still gets
     * it.
     */
    public void resumePlayer() {
        if (mLivePlayerWrapper != null) {
            mLivePlayerWrapper.onResume();
        }
        if (mLivePlayerControl != null) {
            mLivePlayerControl.onResume();
        }
    }

    /**
     * Passes pause in the same way as resumePlayer.
     */
    public void pausePlayer() {
        if (mLivePlayerWrapper != null) {
            mLivePlayerWrapper.onPause();
        }
        if (mLivePlayerControl != null) {
            mLivePlayerControl.onPause();
        }
    }

    /**
     * 添加运营消息到弹幕
     *
     * @param obj 消息
     */
    private void updateLiveNoticeContent(Object obj) {
        // arg1 must be a ChatMsgBean, or the cast throws.
        ChatMsgBean commonMsg = (ChatMsgBean) obj;
        if (null != mLivePlayerControl) {
            mLivePlayerControl.addDanmuMsg(commonMsg);
        }
    }

    private void handleChatMsg(Object msgInfo) {
        // An empty list returns early, so the input text is cleared only when messages arrive. The
        // LinkedList cast relies on castToLinkList returning that type.
        List<ChatMsgBean> msg = ArrayUtil.castToLinkList(msgInfo, ChatMsgBean.class);
        if (msg.isEmpty()) {
            return;
        }
        if (mLivePlayerControl != null) {
            mLivePlayerControl.setEditText("");
            mLivePlayerControl.addDanmuMsgList((LinkedList<ChatMsgBean>)msg);
        }
    }

    private void handleTips(Object msgInfo) {
        // Anything that is not a VideoTipsBean is ignored.
        if (videoTips == null || !(msgInfo instanceof VideoTipsBean)) {
            return;
        }
        VideoTipsBean bean = (VideoTipsBean) msgInfo;
        videoTips.showTips(getLiveContainer(), bean);
    }

    /**
     * Returns null after onPreDestroy.
     */
    public TMESLivePlayerWrapper getLivePlayerWrapper() {
        return mLivePlayerWrapper;
    }

    @Override
    public void addFragment(int containerViewId, Fragment fragment, String tag) {
        // Skips null or already added fragments, so calling this twice does not add the same
        // fragment twice.
        if (fragment == null) {
            return;
        }
        if (fragment.isAdded()) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (fragmentTransaction == null) {
            return;
        }
        try {
            // commitAllowingStateLoss lets the add go through even after the state was saved; any
            // exception is logged under the BaseFragment tag instead of being thrown.
            fragmentTransaction.add(containerViewId, fragment, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            TMELog.e("BaseFragment", e.getLocalizedMessage());
        }
    }
}
