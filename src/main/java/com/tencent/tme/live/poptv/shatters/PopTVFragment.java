/*
 * Hosts the pop-up TV screen. bindViews builds the views, loads images chosen by the config, wires
 * the click handlers and creates the player manager. It then starts loading video, records the
 * open timestamp and starts watching for the pop-up being closed or restored. setIntent must
 * supply the config before bindViews, otherwise loadDynamicImageRes finishes the activity.
 * Notifications for auth, network state and pause tips are routed to the player manager or to a
 * centre tip. Leaving goes through finishActivity: at once, 500 ms after a jump to the main TV
 * page, or when the exit animation ends.
 */
package com.tencent.tme.live.poptv.shatters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.shatter.BaseNotifyFragment;
import com.tencent.tme.live.framework.tools.ClickFilter;
import com.tencent.tme.live.framework.tools.ViewUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.VideoTips;
import com.tencent.tme.live.player.playerview.ui.SamplePlayerView;
import com.tencent.tme.live.poptv.ExitAnimManager;
import com.tencent.tme.live.poptv.PopReportInfo;
import com.tencent.tme.live.poptv.PopTVCfgMonitory;
import com.tencent.tme.live.poptv.PopTvPalyerManager;
import com.tencent.tme.live.poptv.repository.HttpRepos;
import com.tencent.tme.live.poptv.ui.ScoreBar;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.core.NotchProperty;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.DeviceUtils;

/**
 * @Description poptv fragment
 */
public class PopTVFragment extends BaseNotifyFragment {
    //message
    private static final String[] mEvents = {"httpAuth", "netStateChange",
            "poptvShowPauseImage"
    };

    private static String TAG = "PopTVFragment";

    //header
    private RelativeLayout  backgroundContainer;
    private RelativeLayout  playerBorderContainer;
    private TMEImageView    ivBackground;
    private TMEImageView    ivClose;
    private TMEImageView    ivPlayerBorder;
    private TMEImageView    ivBottomBanner;
    private TMEImageView    ivJump2Tv;
    private TMEImageView    ivLeftButton;
    private TMEImageView    ivRightButton;

    //player
    private ScoreBar        scoreBar;
    private SamplePlayerView samplePlayerView;

    /**
     * Set only by setIntent. It drives the images, the banner layout, the score bar and click
     * reporting.
     */
    private PopTVCfgBean        mPopTVCfgBean;
    private PopTVCfgMonitory    mPopTVCfgMonitory;

    private PopTvPalyerManager  mPopTvPalyerManager;
    private ExitAnimManager     mExitAnimManager;
    private View                mRootView;
    /**
     * The first onResume is skipped because bindViews already starts loading the video.
     */
    private boolean             isFirstResume = true;


    //中心提示文案
    private VideoTips videoTips;

    @Override
    protected void onNotify(String event, Object message) {
        switch (event) {
            case "httpAuth":
                if (mPopTvPalyerManager != null) {
                    mPopTvPalyerManager.removeAuthRefreshTimemoutTask();
                    mPopTvPalyerManager.startLoadVideo();
                }
                break;
            case "netStateChange":
                if (mPopTvPalyerManager != null) {
                    // A null network message falls back to state 3 before being passed to the
                    // player manager.
                    int netState = message == null ? 3 : (int) message;
                    mPopTvPalyerManager.onNetworkStateChanged(netState);
                }
                break;
            case "poptvShowPauseImage":
                // The payload is used as a string resource id by showCenterTips, so only Integer
                // messages are handled.
                if (message instanceof Integer){
                    showCenterTips((int)message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tmes_layout_poptv_container;
    }

    @Override
    protected void bindViews(View root) {
        // Kept before launchLivePanel because initUI looks up playerBorderContainer through
        // mRootView, and update and showCenterTips use it later.
        mRootView = root;
        // launchLivePanel creates mPopTvPalyerManager unless the player is disabled, which is why
        // the next step checks for null.
        launchLivePanel();

        //启动视频播放
        if (mPopTvPalyerManager != null) {
            mPopTvPalyerManager.startLoadVideo();
        }

        //更新poptv上次打开的时间戳
        HttpRepos.updateOpenPopTVTimestamp();

        //启动弹窗状态监听
        mPopTVCfgMonitory = new PopTVCfgMonitory();
        // The callback field is assigned at construction, so it is non-null here. Its events
        // toggle the stream's offline mode.
        mPopTVCfgMonitory.startMonitor(popTVCfgChangedCallback);
    }

    /**
     * On a null intent or a failed read the bean is left unchanged. A bad cast is also caught by
     * the generic catch.
     */
    public void setIntent(Intent intent) {
        if (intent==null) {
            TMELog.e(TAG,"setIntent intent is null");
            return;
        }

        try {
            mPopTVCfgBean = (PopTVCfgBean) intent.getSerializableExtra("PopTVCfgBean");
        } catch (Exception e) {
            TMELog.e(TAG,"getSerializableExtra error ", e);
            e.printStackTrace();
        }
    }

    /**
     * 进入直播间，播放直播视频
     */
    private void launchLivePanel() {
        // Order matters: initUI must run first because loadDynamicImageRes and setListener
        // dereference its views, and initTxPlayer needs samplePlayerView. If the bean is null the
        // activity is asked to finish, but listeners and the player are still set up.
        TMELog.d(TAG, "launchLivePanel");
        //初始化view
        initUI();
        //加载动态资源图片
        loadDynamicImageRes();
        //初始化listener
        setListener();

        initTxPlayer();
    }

    /**
     * 初始化view
     */
    private void initUI() {
        ivBackground            = (TMEImageView) findViewById(R.id.iv_background);
        ivClose                 = (TMEImageView) findViewById(R.id.iv_close);
        ivPlayerBorder          = (TMEImageView) findViewById(R.id.iv_player_border);
        ivBottomBanner          = (TMEImageView) findViewById(R.id.iv_bottom_banner);
        ivJump2Tv               = (TMEImageView) findViewById(R.id.iv_jump2tv);
        ivRightButton           = (TMEImageView) findViewById(R.id.iv_bottom_banner_right_btn);
        ivLeftButton            = (TMEImageView) findViewById(R.id.iv_bottom_banner_left_btn);
        backgroundContainer     = (RelativeLayout) findViewById(R.id.background_container);
        samplePlayerView        = (SamplePlayerView) findViewById(R.id.player_view);
        scoreBar                = (ScoreBar) findViewById(R.id.scorebar);
        // The bean passed here may still be null; only loadDynamicImageRes checks it.
        scoreBar.setData(mPopTVCfgBean);
        scoreBar.startDelayDismissAnim();
        playerBorderContainer   = (RelativeLayout) mRootView.findViewById(R.id.player_border_container);
        scaleBackgroundContainerSize();
    }

    /**
     * 动态资源图片
     */
    private void loadDynamicImageRes() {
        TMELog.d(TAG, "loadDynamicImageRes mPopTVCfgBean="+mPopTVCfgBean);

        // With no config the activity finishes and no remote images are requested, so the views
        // keep their layout defaults.
        if (mPopTVCfgBean == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The error drawable is set before loading, so a failed or empty URL falls back to the
        // built-in background. The border below follows the same rule.
        ivBackground.setErrorResId(R.drawable.tmes_img_poptv_bg);
        ivBackground.displayImage(mPopTVCfgBean.popupWinBackground);

        ivClose.displayImage(mPopTVCfgBean.closeButtonPic);
        //播放器边框
        ivPlayerBorder.setErrorResId(R.drawable.tmes_img_poptv_border);
        ivPlayerBorder.displayImage(mPopTVCfgBean.framePlayer);

        // bannerType 1 shows the bottom banner, a single jump button and the top close button. Any
        // other value, for example 0, hides them and shows the left (close) and right (enter)
        // buttons instead.
        if (mPopTVCfgBean.bannerType == 1) {
            ivBottomBanner.setVisibility(View.VISIBLE);
            ivJump2Tv.setVisibility(View.VISIBLE);
            ivBottomBanner.displayImage(mPopTVCfgBean.bannerImg);
            //单按钮
            ivJump2Tv.setErrorResId(R.drawable.tmes_img_poptv_single_btn);
            ivJump2Tv.displayImage(mPopTVCfgBean.bannerBtn);
            //左右按钮gone
            ivLeftButton.setVisibility(View.GONE);
            ivRightButton.setVisibility(View.GONE);
            //关闭按钮
            ivClose.setVisibility(View.VISIBLE);

            //特定设备类型下固定关闭按钮上边距
            if (Globals.getGameBeanSafe().deviceType == 2) {
                // For deviceType 2 the close button's top margin becomes 54 dp, converted to
                // pixels for the view's context.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivClose.getLayoutParams();
                if (lp != null && ivClose.getContext() != null) {
                    lp.topMargin = DeviceUtils.dip2px(ivClose.getContext(), 54f);
                }
            }
        } else {
            ivBottomBanner.setVisibility(View.GONE);
            ivJump2Tv.setVisibility(View.GONE);
            ivLeftButton.setVisibility(View.VISIBLE);
            ivRightButton.setVisibility(View.VISIBLE);

            ivLeftButton.displayImage(mPopTVCfgBean.closeDefaultButtonPic);
            ivRightButton.displayImage(mPopTVCfgBean.enterDefaultButtonPic);

            ivClose.setVisibility(View.GONE);
        }
    }

    /**
     * 调整背景container的大小，保证图文比例
     */
    private void scaleBackgroundContainerSize() {
        if (backgroundContainer != null) {
            Context context = backgroundContainer.getContext();
            // Design-time width and height from dimension resources are given to fitToScreen, so
            // the container is scaled while keeping that ratio.
            int originalWidth = context.getResources().getDimensionPixelSize(R.dimen.tmes_poptv_container_width);
            int originalHeight = context.getResources().getDimensionPixelSize(R.dimen.tmes_poptv_container_height);
            ViewUtil.fitToScreen(backgroundContainer, originalWidth, originalHeight);
        }
    }

    /**
     * 视图创建完成后，设置监听
     */
    @Override
    protected void setViews() {
        // Subscribes to the events in mEvents, which onNotify then receives.
        addEvent(mEvents);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 非首次resume时恢复播放
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            if (mPopTvPalyerManager != null) {
                mPopTvPalyerManager.onActivityResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing is skipped when the player is disabled; resuming happens on any later onResume.
        if (mPopTvPalyerManager != null) {
            //暂停播放
            mPopTvPalyerManager.onActivityPaused();
        }
    }

    @Override
    protected void onPreDestroy() {
        // The player and exit-animation managers and the score bar are nulled after release, so
        // null-guarded handlers that run later do nothing.
        super.onPreDestroy();
        //移除鉴权刷新超时任务
        if (mPopTvPalyerManager != null) {
            mPopTvPalyerManager.removeAuthRefreshTimemoutTask();
            //清理player
            mPopTvPalyerManager.releasePlayer();
            mPopTvPalyerManager = null;
        }

        if (mExitAnimManager != null){
            mExitAnimManager.cancelRunningAnim();
            mExitAnimManager = null;
        }

        if (scoreBar != null) {
            scoreBar.destroy();
            scoreBar = null;
        }

        if (mPopTVCfgMonitory != null) {
            mPopTVCfgMonitory.destroy();
        }

        // videoTips exists only if a pause tip was shown; it is cleared from the same container it
        // was added to.
        if (videoTips != null && playerBorderContainer != null){
            videoTips.onClear(playerBorderContainer);
        }
    }

    public void update(NotchProperty property) {
        // Only notched devices change anything: the root gets left and right padding equal to the
        // notch height.
        if (property != null && property.isNotch()) {
            int notchHeight = property.getNotchHeight();
            if (mRootView != null) {
                mRootView.setPadding(notchHeight, 0, notchHeight, 0);
            }
        }
    }

    /**
     * 初始化各种点击事件
     */
    private void setListener() {
        //关闭按钮
        ivClose.setOnClickListener(new ClickFilter(v -> {
            // Report types: 3 is the close button, 2 the left button, 1 the single or right jump
            // button, and 4 a tap on the player. The button filters are given 1500; the player
            // view uses ClickFilter's default.
            exitPopTVPage();
            reportClick(3);
        }, 1500));
        //按钮左边
        ivLeftButton.setOnClickListener(new ClickFilter(v -> {
            exitPopTVPage();
            reportClick(2);
        }, 1500));
        //单按钮
        ivJump2Tv.setOnClickListener(new ClickFilter(v -> {
            jump2TVMainPage();
            reportClick(1);
        }, 1500));
        //按钮右边
        ivRightButton.setOnClickListener(new ClickFilter(v -> {
            jump2TVMainPage();
            reportClick(1);
        }, 1500));
        //直播流
        samplePlayerView.setOnClickListener(new ClickFilter(v -> {
            jump2TVMainPage();
            reportClick(4);
        }));
    }

    /**
     * TXPlayer播放
     */
    public void initTxPlayer() {
        //播放器禁用
        if (Globals.getGlobalConfigSafe().getSDKConfigs().playerDisable) {
            return;
        }

        mPopTvPalyerManager = new PopTvPalyerManager(getActivity(), samplePlayerView, mPopTVCfgBean);
        mPopTvPalyerManager.initTxPlayer();
    }

    /**
     * 进入直播TV主界面
     */
    private void jump2TVMainPage() {
        // The jump is published first, then the player's control layer is hidden and playback
        // paused; the activity is finished 500 ms later via MainTools.
        NotifyEvent.publish("jump2MainTVPage");

        if (mPopTvPalyerManager != null) {
            //隐藏控制层
            mPopTvPalyerManager.disableVideoStateCtrlLayerShow();
            //暂停播放
            mPopTvPalyerManager.pausePlayer();
        }
        MainTools.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, 500);
    }

    /**
     * 上报点击
     */
    private void reportClick(int type) {
        // Sends the video id, click type and banner type; nothing is reported without a config.
        if (mPopTVCfgBean != null) {
            PopReportInfo.reportClick(mPopTVCfgBean.vid, type, mPopTVCfgBean.bannerType);
        }
    }

    /**
     * 退出弹窗界面
     */
    private void exitPopTVPage() {
        if (mPopTvPalyerManager != null) {
            //隐藏控制层
            mPopTvPalyerManager.disableVideoStateCtrlLayerShow();
            //暂停播放
            mPopTvPalyerManager.pausePlayer();
        }
        finishActivity();
    }

    /**
     * 结束activity
     */
    private void finishActivity() {
        Activity activity = getActivity();
        // Several paths may reach this, including the delayed runnable and the animation callback,
        // so an already finishing or destroyed activity is left alone. isDestroyed only exists
        // from API 17.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        activity.finish();
    }

    /**
     * 退场动画播放
     */
    public void playExitAnim(Activity activity) {
        // A second request while an animation is still running is ignored; otherwise a new
        // ExitAnimManager replaces the old one.
        if (mExitAnimManager != null && mExitAnimManager.isAnimRunning()) {
            return;
        }

        mExitAnimManager = new ExitAnimManager(mRootView, backgroundContainer);
        mExitAnimManager.startExitAnimation();
        mExitAnimManager.setExitAnimFinishListener(new ExitAnimManager.ExitAnimFinishListener() {
            @Override
            public void onFinish() {
                finishActivity();
            }

        });
    }

    /**
     * Closing switches the stream to offline mode and hides the score bar. Restoring only switches
     * offline mode off; the score bar stays invisible.
     */
    private final PopTVCfgMonitory.OnPopTVCfgChangedCallback popTVCfgChangedCallback = new PopTVCfgMonitory.OnPopTVCfgChangedCallback() {
        @Override
        public void onPopTVClosed() {
            if (mPopTvPalyerManager != null) {
                //切换到流离线模式
                mPopTvPalyerManager.setStreamOfflineMode(true);
            }

            //隐藏计分板
            if (scoreBar != null) {
                scoreBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPopTVRestored() {
            if (mPopTvPalyerManager != null) {
                //恢复播放
                mPopTvPalyerManager.setStreamOfflineMode(false);
            }
        }
    };

    private void showCenterTips(int errStr){
        // errStr is a string resource id. The VideoTips instance is created on first use, reused
        // afterwards, and cleared in onPreDestroy.
        if (playerBorderContainer == null || mRootView.getResources() == null){
            return;
        }
        if (videoTips == null){
            videoTips = new VideoTips();
        }
        String tipsText = mRootView.getResources().getString(errStr);
        videoTips.showToVideo(playerBorderContainer, tipsText);
    }
}
