/*
 * Abstract base for the SDK's full-screen activities. Before onCreate, attachBaseContext swaps in
 * a context that uses the game's language. onCreate sets the window flags, starts the shared
 * timer, subscribes to the "liveSdkExit" topic, registers with LifecycleTaskManager and then
 * inflates the subclass layout. An optional Kuikly manager, created only by attachKuiklyToHost,
 * receives resume, pause, stop, destroy, key and platform events. Every forward checks for null,
 * so subclasses that never attach Kuikly still work. Resources are forced to a font scale of 1,
 * and notch adaptation runs once, on the first window focus.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.tme.SystemConfig;
import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.clock.TMESTimerTask;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.Reporter;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.tools.LanguageUtil;
import com.tencent.tme.live.framework.tools.MemoryUtils;
import com.tencent.tme.live.framework.tools.ScreenUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.NotchTools;
import com.tencent.tme.notch.core.NotchProperty;
import com.tencent.tme.notification.TopicSubscriber;
import com.tencent.tmes.downloader.DownloadTask;
import com.tencent.tmes.downloader.TMESDownloader;
import com.tencent.tmes.tkuikly.KuiklyConfigInfo;
import com.tencent.tmes.tkuikly.base.TMESKBizManager;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;
import com.tencent.tmes.tkuikly.repository.ICodeFetcher;
import com.tencent.tmes.tkuikly.util.KNetUtils;

public abstract class TMEBaseActivity extends Activity {
    private final static String TAG = "TMEBaseActivity";
    /**
     * Finishes this activity when the "liveSdkExit" topic is published. It is added in onCreate
     * and removed in onDestroy, so it is registered only while the activity is alive.
     */
    private final TopicSubscriber<Object> mTopicSubscriber = (t, d) -> {
        if (t.equals("liveSdkExit")) {
            finish();
        }
    };
    private TCoverageActivityWrapper mTCoverageActivityWrapper;
    /**
     * Null until attachKuiklyToHost succeeds. It is set back to null when attaching fails and in
     * onDestroy, which silences every lifecycle forward.
     */
    private TMESKBizManager tmeskBizManager;
    /**
     * Stays true after the first successful focus callback, so adapterNotchUI runs at most once
     * per instance even though focus changes many times.
     */
    private boolean hasFocusChanged = false;

    /**
     * Passed to setContentView as the last step of onCreate, after the window flags and
     * registrations are in place.
     */
    protected abstract int getLayoutId();

    /**
     * Receives either the property supplied by the notch tool, which the caller checks for null,
     * or a synthetic property built from the game's safe-area width.
     */
    protected abstract void adapterNotchUI(NotchProperty property);


    /**
     * The default null makes attachKuiklyToHost log and return without creating a manager.
     * Subclasses override this to host Kuikly.
     */
    protected FrameLayout getKuiklyRootView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Wrapped in a try block so that a failure in the coverage wrapper cannot stop the
        // activity from being created.
        try {
            mTCoverageActivityWrapper = new TCoverageActivityWrapper(this);
            mTCoverageActivityWrapper.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityCore.fixedAndroidO(this);
        super.onCreate(savedInstanceState);

        // On API 28 and above, the layout is kept out of the display cutout area.
        if (SystemConfig.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(layoutParams);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onResume starts the timer again and onPause stops it, so it is paused while the activity
        // is in the background.
        TMESTimerTask.getInstance().start();

        NotifyEvent.add("liveSdkExit", mTopicSubscriber);
        LifecycleTaskManager.onCreate(this);
        setContentView(getLayoutId());
    }

    /**
     * Called from attachBaseContext, before onCreate. When the optimization-off flag is true, any
     * valid game bean applies its language. Otherwise the optimized path applies the language only
     * for abroad configurations.
     */
    protected Context getLanguageChangedContext(Context base) {
        //配置项关闭，走原逻辑
        if (Globals.getGlobalConfigSafe().getSDKConfigs().getProcessInitOptimizationOff()) {
            if (Globals.isGameBeanValid()) {
                base = LanguageUtil.changeLanguage(base, Globals.getGameBeanSafe().getLanguage());
            }
            return base;
        }
        return getProcessOptimizaLanguageChangedContext(base);
    }

    /**
     * Example: with a valid game bean but isAbroad() false, base is returned unchanged and the
     * system language stays in effect.
     */
    protected Context getProcessOptimizaLanguageChangedContext(Context base) {
        if (Globals.isGameBeanValid()) {
            //海外属地使用游戏语言
            if (SDKConfVisitor.getInstance().isAbroad()) {
                base = LanguageUtil.changeLanguage(base, Globals.getGameBeanSafe().getLanguage());
            }
        }

        return base;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context must be localized before super.attachBaseContext, so that resources loaded
        // later resolve in the chosen language.
        newBase = getLanguageChangedContext(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager exists only after attachKuiklyToHost, so Kuikly receives resume and pause
        // only when it has been attached.
        if (tmeskBizManager != null) {
            tmeskBizManager.onResume();
        }

        TMESTimerTask.getInstance().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tmeskBizManager != null) {
            tmeskBizManager.onPause();
        }
        TMESTimerTask.getInstance().stop();
    }

    @Override
    public void onStop() {
        TMELog.d(TAG, "onStop");
        // Kuikly is stopped before the coverage wrapper and before super.onStop.
        if (tmeskBizManager != null) {
            tmeskBizManager.onStop();
        }
        try {
            if (mTCoverageActivityWrapper != null) {
                mTCoverageActivityWrapper.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // The manager is destroyed and cleared first, so no later event reaches it during
        // teardown.
        if (tmeskBizManager != null) {
            tmeskBizManager.onDestroy();
            tmeskBizManager = null;
        }
        try {
            if (mTCoverageActivityWrapper != null) {
                mTCoverageActivityWrapper.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LifecycleTaskManager.onDestroyed(this);
        super.onDestroy();
        TMELog.i(TAG, "base onDestroyed is called:" + getClass().getName());

        // Pairs with the NotifyEvent.add call in onCreate. Without this removal the topic would
        // keep a reference to the destroyed activity.
        NotifyEvent.remove("liveSdkExit", mTopicSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Kuikly gets the key event first. If it reports the event as handled, super.onKeyUp is
        // skipped and true is returned.
        if (tmeskBizManager != null && tmeskBizManager.handleKeyEvent(event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    protected void addFragment(int resourceId, Fragment fragment) {
        addFragment(resourceId, fragment, null);
    }

    /**
     * Returns silently for a null fragment, an already added fragment, or a null manager or
     * transaction, so calling it twice with the same fragment adds it once.
     * commitAllowingStateLoss permits the commit even after onSaveInstanceState. Any other
     * exception is only logged.
     */
    protected void addFragment(int containerViewId, Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }
        //避免重复添加 fragment
        if (fragment.isAdded()) {
            return;
        }

        android.app.FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        android.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if (fragmentTransaction == null) {
            return;
        }

        try {
            fragmentTransaction.add(containerViewId, fragment, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 确保不修改系统字体
        if (newConfig.fontScale != 1) {
            // The call is made for its side effect: getResources rewrites the font scale to 1
            // before super handles the new configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Whenever the configuration's fontScale differs from 1, it is written back as 1. For example,
     * a system font scale of 1.3 becomes 1, so sp-sized text ignores the user's system font
     * setting.
     */
    @Override
    public Resources getResources() { // 确保不修改系统字体
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1) {
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The call is skipped only on API 26 exactly, and only when the activity is translucent or
        // floating. On that platform version, requesting a fixed orientation from a translucent
        // activity throws IllegalStateException.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityCore.isTranslucentOrFloating(this)) {
            TMELog.i("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * The navigation bar is hidden here only when notch adaptation is off. When it is on,
     * onWindowFocusChanged takes care of full screen.
     */
    protected void setBottomBarStatus() {
        // 未开启刘海适配时隐藏虚拟按键
        if (!Globals.getGlobalConfigSafe().getSDKConfigs().notchAdapterSwitchOpen) {
            ScreenUtil.initHideBottomBar(getWindow().getDecorView());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        TMELog.d("onWindowFocusChanged is called:" + hasFocus);
        // Runs only when focus is gained and the notch switch is on. Losing focus just falls
        // through to super.
        if (hasFocus && Globals.getGlobalConfigSafe().getSDKConfigs().notchAdapterSwitchOpen) {
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this, property -> {
                if (!hasFocusChanged) {
                    hasFocusChanged = true;
                    TMELog.d("onWindowFocusChanged is success");
                    //游戏指定了安全区宽度时，以其覆盖刘海信息
                    int xrSafeWidth = Globals.getGameBeanSafe().safeAreaWidth;
                    if (xrSafeWidth != -1) {
                        property = new NotchProperty();
                        property.setNotch(true);
                        property.setNotchHeight(xrSafeWidth);
                    }
                    // Only a notched property is stored globally. A non-notch result leaves
                    // Globals.mNotchProperty unchanged, but it is still passed to adapterNotchUI.
                    if (property != null && property.isNotch()) {
                        Globals.mNotchProperty = property;
                    }
                    adapterNotchUI(property);
                }
            });
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // 注入kuikly
    protected void attachKuiklyToHost() {
        try {
            FrameLayout kuiklyRootView = getKuiklyRootView();
            if (kuiklyRootView == null) {
                TMELog.d(TAG, "[KuiklyBridge]attachKuiklyToHost failed, containerView null");
                return;
            }
            TMELog.d(TAG, "[KuiklyBridge]attachKuiklyToHost");
            tmeskBizManager = new TMESKBizManager();
            // Routes Kuikly code downloads through TMESDownloader and copies the file path, md5
            // and state name into Kuikly's task. When the downloader returns no task, an empty
            // task is still delivered along with the code and message.
            tmeskBizManager.attach2HostContainer(kuiklyRootView, new KuiklyHostAPIHelper(this), new ICodeFetcher.HttpDownloader() {
                @Override
                public void download(String url, final ICodeFetcher.DownloadCallback downloadCallback) {
                    TMESDownloader.getInstance().loadResourceWithUrl(url, null, new TMESDownloader.TMESDownloadCallback() {
                        @Override
                        public void onCallback(int code, String message, DownloadTask task) {
                            TMELog.d(TAG, "[KuiklyBridge][attachKuiklyToHost] download callback code:" + code + " task:" + task);
                            if (downloadCallback != null) {
                                ICodeFetcher.DownloadTask t = new ICodeFetcher.DownloadTask();
                                if (task != null) {
                                    t.setTaskFilePath(task.filePath);
                                    t.setTaskMd5(task.md5);
                                    t.setTaskState(task.state.name());
                                }
                                downloadCallback.onResult(code, message, t);
                            }
                        }
                    });
                }
            });
            tmeskBizManager.preloadKuiklyZip();
            // When no global context exists, the network status and memory values stay 0 and are
            // reported as "0".
            Context gameContext = Globals.getContext() != null ? Globals.getContext() : null;
            int netStatus = 0;
            long processMemery = 0;
            if (gameContext != null) {
                netStatus = KNetUtils.getCurrentNetStatus();
                processMemery = MemoryUtils.getTotalPhysicalMemoryKB(gameContext);
            }
            // The report carries the Kuikly version, device model, system version, network status
            // and total physical memory in KB, each as a string.
            Reporter.getInstance().report("KuiklyInit", KuiklyConfigInfo.getInstance().getVersion(), Configs.modleName, Configs.systemVersion, String.valueOf(netStatus), String.valueOf(processMemery));
        } catch (Throwable throwable) {
            TMELog.e(TAG, throwable.getLocalizedMessage());
            tmeskBizManager = null;
        }

    }

    // 接收平台通知
    public void sendEvent2KuiklyManager(TMESPageEvent event) {
        // Events sent before attaching, after a failed attach or after onDestroy are dropped.
        if (tmeskBizManager != null) {
            tmeskBizManager.onEvent(event);
        }
    }
}
