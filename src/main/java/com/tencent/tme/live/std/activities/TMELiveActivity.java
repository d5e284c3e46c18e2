/*
 * Hosts the live TV screen. On create it registers event subscribers, starts the long connection
 * and requests the live-room config, then adds the live, web, tab-bar and operation-dialog
 * fragments to their containers. The tab bar fragment gets references to both content fragments,
 * and back presses and exit go through it. Three NotifyEvent topics are added in onCreate and
 * removed in onDestroy: one shows or hides the chrome for player zoom, one refreshes the resident
 * Kuikly entrance, and one closes the screen. The lifecycle callbacks pair network monitoring,
 * connection foreground state and downloads, and onStop sets a flag that lets the next onResume
 * reload the Kuikly entrance.
 */
package com.tencent.tme.live.std.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.common.TMEBaseActivity;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.framework.tools.NetworkStateMonitor;
import com.tencent.tme.live.framework.tools.SchemaDispatcher;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.std.notify.SubscriberManager;
import com.tencent.tme.live.std.repo.HttpRepos;
import com.tencent.tme.live.std.shatter.LiveFragment;
import com.tencent.tme.live.std.shatter.OperationDialogFragment;
import com.tencent.tme.live.std.shatter.TabsBarFragment;
import com.tencent.tme.live.std.shatter.WebViewFragment;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.core.NotchProperty;
import com.tencent.tme.notification.TopicSubscriber;
import com.tencent.tmes.downloader.TMESDownloader;
import com.tencent.tmes.tkuikly.biz.KNotifyManager;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;
import com.tencent.tmes.tkuikly.util.KNetUtils;

public class TMELiveActivity extends TMEBaseActivity implements NetworkStateMonitor.NetworkStateChangeListener {
    private static final String TAG = "TMELiveActivity";

    private TabsBarFragment mTabBarFragment;

    private SubscriberManager mSubscriberManager;
    //标签栏控件容器
    private ViewGroup mTabBar;
    private TMEImageView mBackBtnView;
    //主页面背景图
    private TMEImageView mBgImageView;
    //标题背景图
    private TMEImageView mTitleBgImageView;

    private ViewGroup kuiklyResidentEntrance; // 驻留KuiKly入口

    private NetworkStateMonitor networkStateMonitor;

    /**
     * Handles "LivePlayerZoom": a Boolean true hides the tab bar and title background and turns
     * the main background black. Any other payload (false, null or not a Boolean) restores them.
     */
    private final TopicSubscriber<Object> mPlayerZoomStateChanged = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topicID, Object obj) {
            boolean isFullScreenOrFloat = obj instanceof Boolean && (boolean) obj;
            if (isFullScreenOrFloat) {
                if (mBackBtnView != null)
                    mBackBtnView.setVisibility(View.GONE);
                if (mTabBar != null)
                    mTabBar.setVisibility(View.GONE);
                if (mBgImageView != null) {
                    mBgImageView.setImageResource(R.color.tme_black);
                }
                if (mTitleBgImageView != null) {
                    mTitleBgImageView.setVisibility(View.GONE);
                }
            } else {
                if (mBackBtnView != null)
                    mBackBtnView.setVisibility(View.VISIBLE);
                if (mTabBar != null)
                    mTabBar.setVisibility(View.VISIBLE);
                if (mBgImageView != null) {
                    mBgImageView.setImageResource(R.drawable.tmes_img_common_bg);
                }
                if (mTitleBgImageView != null) {
                    mTitleBgImageView.setVisibility(View.VISIBLE);
                }
            }
            // This runs after either branch, so the back button always ends hidden; the zoom state
            // only changes the tab bar, the title background and the main background.
            if (mBackBtnView != null) {
                mBackBtnView.setVisibility(View.GONE);
            }
        }
    };

    public TMELiveActivity() {
    }

    /**
     * Handles "exitTv" the same way the back button's click does, through exitTV.
     */
    private final TopicSubscriber<Object> mExitTvSubs = (topic, data) -> {
        exitTV();
    };

    /**
     * Reloads the resident Kuikly entrance, reading the schema from the global config at the
     * moment the event arrives.
     */
    private final TopicSubscriber<Object> mLiveConfigRefresh = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String s, Object o) {
            showKuiklyEntrancePage();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.tme_live_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws its own full-screen background image (main_bg), so the window
        // background is dropped.
        getWindow().setBackgroundDrawable(null);
        init();

        attachKuiklyToHost();
        initUI(savedInstanceState);
        setBottomBarStatus();
        NotifyEvent.add("LivePlayerZoom", mPlayerZoomStateChanged);
        NotifyEvent.add("enterLiveConfigRefresh", mLiveConfigRefresh);
        NotifyEvent.add("exitTv", mExitTvSubs);
        // The entrance stays hidden until showKuiklyEntrancePage runs; that method needs this
        // field set, or it only logs and returns.
        kuiklyResidentEntrance = findViewById(R.id.kuikly_resident_entrance);
        kuiklyResidentEntrance.setVisibility(View.GONE);

        // Milliseconds since the recorded TV entry time. They are reported with type 1 unless the
        // game bean's fromPopTvLaunch flag is set.
        long interval = System.currentTimeMillis() - ReportBiz.getEnterTVTimeMs();

        if (!Globals.getGameBeanSafe().fromPopTvLaunch) {
            ReportBiz.reportStartTrack(1, interval);
        }
    }

    /**
     * Each object built here is paired with a later call: the subscriber manager is unregistered
     * in onDestroy, and the network monitor is registered in onStart and unregistered in onStop.
     */
    private void init() {
        mSubscriberManager = new SubscriberManager(this);
        mSubscriberManager.registerEvent();

        //建立长链接
        NetAdapter.getInstance().initMinaConnect();

        //请求直播间配置
        HttpRepos.getEnterLiveConfig();

        networkStateMonitor = new NetworkStateMonitor(this, this);

        // Starts the Kuikly UI info from the safe-area width; adapterNotchUI later replaces it
        // with the notch height on notched screens.
        KUIInfoManager.getInstance().initUIInfo(Globals.getGameBeanSafe().safeAreaWidth);

        MSDKTickets.printMSDKParam();
    }

    /**
     * On a fresh start there is no saved state, so getFragmentByTag returns null and new fragments
     * are built. After recreation, the instances the fragment manager restored are reused instead.
     */
    private void initUI(Bundle savedInstanceState) {
        //主背景图
        mBgImageView = findViewById(R.id.main_bg);
        //标题背景图
        mTitleBgImageView = findViewById(R.id.main_title_bg);

        initBackIcon();
        mTabBar = findViewById(R.id.titlebar);

        Fragment fragmentByTag = getFragmentByTag("LiveFragment", savedInstanceState);
        LiveFragment liveFragment;
        if (fragmentByTag == null) {
            liveFragment = new LiveFragment();
        } else {
            liveFragment = (LiveFragment) fragmentByTag;
        }
        addFragment(R.id.content, liveFragment, "LiveFragment");

        fragmentByTag = getFragmentByTag("WebViewFragment", savedInstanceState);
        WebViewFragment webViewFragment;
        if (fragmentByTag == null) {
            webViewFragment = new WebViewFragment();
        } else {
            webViewFragment = (WebViewFragment) fragmentByTag;
        }
        addFragment(R.id.content, webViewFragment, "WebViewFragment");

        fragmentByTag = getFragmentByTag("TabsBarFragment", savedInstanceState);
        if (fragmentByTag == null) {
            mTabBarFragment = new TabsBarFragment();
        } else {
            mTabBarFragment = (TabsBarFragment) fragmentByTag;
        }
        // Set on both the fresh and the restored path, so the tab bar holds the same live and web
        // instances that were added to the content container.
        mTabBarFragment.setWebViewFragment(webViewFragment);
        mTabBarFragment.setLiveFragment(liveFragment);
        addFragment(R.id.titlebar, mTabBarFragment, "TabsBarFragment");

        // Opens the web dialogs pages ask for ("openNewWebview"), over the whole screen.
        fragmentByTag = getFragmentByTag("OperationDialogFragment", savedInstanceState);
        addFragment(R.id.operation_dialog, fragmentByTag != null ? fragmentByTag : new OperationDialogFragment(), "OperationDialogFragment");
    }

    /**
     * tryForceUpdateKuiklyEntrance does nothing unless onStop has run since the last check, so the
     * first resume after create skips it.
     */
    @Override
    public void onResume() {
        super.onResume();
        NetAdapter.getInstance().onForeground();
        TMESDownloader.getInstance().resumeAll();
        tryForceUpdateKuiklyEntrance();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (networkStateMonitor != null) {
            networkStateMonitor.register();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetAdapter.getInstance().onBackground();
        TMESDownloader.getInstance().pauseAll();
    }

    private void initBackIcon() {
        //返回按钮
        mBackBtnView = findViewById(R.id.img_back);
        mBackBtnView.setImageResource(R.drawable.tmes_img_top_back_icon);
        mBackBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitTV();
            }
        });
        // Starts hidden; the zoom subscriber also always leaves it hidden.
        mBackBtnView.setVisibility(View.GONE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TMELog.i("TMEActivityLifecycleCallback", " onActivityPaused:" + this.getClass().getName() + ",hasCode:" + this.hashCode());
    }

    @Override
    protected void adapterNotchUI(NotchProperty notchProperty) {
        // Only acts on notched screens. The back button's left margin and the content's left and
        // right padding are set to the notch height, and the Kuikly UI info is rebuilt from that
        // height.
        if (notchProperty != null && notchProperty.isNotch()) {
            if (mBackBtnView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBackBtnView.getLayoutParams();
                if (params != null) {
                    params.setMargins(notchProperty.getNotchHeight(), 0, 0, 0);
                }
            }

            if (mTabBarFragment != null) {
                mTabBarFragment.adapterNotchUI();
            }

            // A new empty Bundle is passed because getFragmentByTag returns null for a null
            // bundle; the non-null bundle makes it query the fragment manager.
            LiveFragment liveFragment = (LiveFragment) getFragmentByTag("LiveFragment", new Bundle());
            if (liveFragment != null) {
                liveFragment.adapterNotchUI();
            }

            findViewById(R.id.content).setPadding(notchProperty.getNotchHeight(),
                    0, notchProperty.getNotchHeight(), 0);

            KUIInfoManager.getInstance().initUIInfo(notchProperty.getNotchHeight());
        }
    }

    @Override
    public void onStop() {
        TMELog.d(TAG, "onStop");
        super.onStop();
        if (networkStateMonitor != null) {
            networkStateMonitor.unregister();
        }
        // Marks that the screen has left the foreground, so the next onResume may force-refresh
        // the Kuikly entrance.
        hasEnterBackground = true;
    }

    @Override
    public void onDestroy() {
        TMELog.d(TAG, "onDestroy");
        super.onDestroy();

        if (mSubscriberManager != null)
            mSubscriberManager.unRegisterEvent();

        NotifyEvent.remove("LivePlayerZoom", mPlayerZoomStateChanged);
        NotifyEvent.remove("exitTv", mExitTvSubs);
        NotifyEvent.remove("enterLiveConfigRefresh", mLiveConfigRefresh);
        // Cleared so no refresh is pending once the screen is gone.
        hasEnterBackground = false;
    }

    @Override
    public void onBackPressed() {
        // A web tab goes back through its history first.
        if (mTabBarFragment != null && mTabBarFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected FrameLayout getKuiklyRootView() {
        return findViewById(R.id.kuikly_root);
    }

    /**
     * The bundle works only as a "restoring" flag and its contents are not read. A null bundle or
     * an empty tag yields null, so callers with no saved state always get new fragments.
     */
    private Fragment getFragmentByTag(String tag, Bundle savedInstanceState) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        if (savedInstanceState == null) {
            return null;
        }
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return null;
        }
        return manager.findFragmentByTag(tag);
    }

    private void exitTV() {
        // The tab bar fragment is finished before the activity itself.
        if (mTabBarFragment != null)
            mTabBarFragment.finish();
        finish();
    }

    @Override
    public void onNetworkConnected(int networkType) {
        // Passes the connected network type on to the Kuikly layer.
        KNotifyManager.notifyNetStatusToKuikly(networkType);
    }

    // 尝试强制刷新kuikly驻留页入口
    private boolean hasEnterBackground = false;
    /**
     * The flag is cleared before the schema checks, so at most one refresh happens per stop/resume
     * cycle. For example, a schema containing "forceRefresh=1" reloads the entrance; any other
     * schema, or an empty one, does nothing until the next onStop.
     */
    private void tryForceUpdateKuiklyEntrance() {
        if (!hasEnterBackground) {
            return;
        }
        hasEnterBackground = false;
        String kuiklyEntranceSchema = Globals.getGlobalConfigSafe().getTVConfigs().kuiklyEntranceSchema;
        if (TextUtils.isEmpty(kuiklyEntranceSchema)) {
            return;
        }

        if (kuiklyEntranceSchema.contains("forceRefresh=1")) {
            TMELog.i(TAG, "tryForceUpdateKuiklyEntrance done");
            showKuiklyEntrancePage();
        }
    }

    private void showKuiklyEntrancePage() {
        if (kuiklyResidentEntrance == null) {
            TMELog.i(TAG, "kuiklyResidentEntrance is null");
            return;
        }
        String kuiklyEntranceSchema = Globals.getGlobalConfigSafe().getTVConfigs().kuiklyEntranceSchema;
        if (TextUtils.isEmpty(kuiklyEntranceSchema)) {
            TMELog.i(TAG, "kuiklyEntranceSchema is empty");
            clearLastKuiklyPage();
            return;
        }
        // The page named by the current schema is closed first, then the schema is dispatched with
        // the entrance container's view id as its target.
        clearLastKuiklyPage();
        kuiklyResidentEntrance.setVisibility(View.VISIBLE);
        SchemaDispatcher.dispatcherSchema(kuiklyResidentEntrance.getContext(), kuiklyEntranceSchema, Integer.valueOf(kuiklyResidentEntrance.getId()));
        TMELog.i(TAG, "show kuiklyResidentEntrance, schema:" + kuiklyEntranceSchema);
    }

    /**
     * Gets the page name from the schema with KNetUtils and sends a close-page event through the
     * base activity's Kuikly manager. It does nothing when the schema or the derived name is
     * empty.
     */
    private void clearLastKuiklyPage() {
        String kuiklyEntranceSchema = Globals.getGlobalConfigSafe().getTVConfigs().kuiklyEntranceSchema;
        if (TextUtils.isEmpty(kuiklyEntranceSchema)) {
            return;
        }
        String kuiklyPageName = KNetUtils.getKuiklyPageName(kuiklyEntranceSchema);
        if (TextUtils.isEmpty(kuiklyPageName)) {
            return;
        }
        TMELog.i(TAG, "clearLastKuiklyPage pagneName:" + kuiklyPageName);
        // 直接关掉
        sendEvent2KuiklyManager(TMESPageEvent.obtainClosePageEvent(kuiklyPageName));
    }
}
