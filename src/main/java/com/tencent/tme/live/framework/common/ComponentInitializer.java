/*
 * Starts and tears down the shared services the framework uses: image and APNG loaders, the
 * broadcast receiver, the downloader, timers, reporting, notifications and networking. onTVCreate
 * and onTVRelease set up and release everything in one call. onTVOptimizeCreate and
 * onTVOptimizeRelease take a live-activity count and a class name. They do the common setup or
 * teardown only when the count is 0, and downloader setup or long-chain teardown only for the main
 * activity class. initPB is separate and has to run before PB requests, so that the builder
 * singletons it installs exist.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.content.Context;

import com.tencent.tme.apngplayer.ApngImageLoader;
import com.tencent.tme.live.framework.BuildConfig;
import com.tencent.tme.live.framework.clock.TMESTimerTask;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.Reporter;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.tools.ThreadPoolManager;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tmes.downloader.TMESDownloader;
import com.tencent.tmes.net.util.AbsCommandDef;
import com.tencent.tmes.net.util.AbsRequestBodyBuilder;
import com.tencent.tmes.net.util.AbsResponseBeanBuilder;
import com.tencent.tmes.tkuikly.KuiklyConfigInfo;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global context class, do some initialization
 */

public class ComponentInitializer implements IComponentInitializer {
    private static final String TAG = "ComponentInitializer";
    /**
     * Fully qualified class name that tvSimpleName is compared against to decide whether the
     * caller is the main activity.
     */
    private static final String isMainTvClassName = "com.tencent.tme.live.std.activities.TMELiveActivity";
    public static final String CACHE_SUB_PATH = "tmes/preload/";
    /**
     * CACHE_SUB_PATH is resolved under the external cache dir; this value is the concurrent task
     * limit passed to TMESDownloader.init.
     */
    public static final int MAX_CONCURRENCY_TASK = 3;
    private static ComponentInitializer mInstance;

    public static synchronized ComponentInitializer getInstance() {
        if (mInstance == null) {
            mInstance = new ComponentInitializer();
        }
        return mInstance;
    }

    // Initialize the bean data required by the PB request
    public static void initPB() {
        try {
            AbsRequestBodyBuilder.setInstance((AbsRequestBodyBuilder) Class.forName(BuildConfig.reqBodyBuilder).newInstance());
            AbsResponseBeanBuilder.setInstance((AbsResponseBeanBuilder) Class.forName(BuildConfig.rspBeanBuilder).newInstance());
            AbsCommandDef.setInstance((AbsCommandDef) Class.forName(BuildConfig.cmdDef).newInstance());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    /**
     * Full setup in one call: the same steps as onCommonInitialization followed by
     * onMainTvInitialization, with no activity-count or class checks.
     */
    @Override
    public void onTVCreate(Context context) {
        // 初始化UIL libs (default config)
        ImageLoaderUtil.getInstance().init(context);
        // 初始化Apng
        ApngImageLoader apngImageLoader = ApngImageLoader.getInstance();
        apngImageLoader.setEnableDebugLog(true);
        apngImageLoader.setEnableVerboseLog(true);
        apngImageLoader.init(context);
        BroadcastManager.getInstance().register();
        // getExternalCacheDir can return null when external storage is unavailable; java.io.File
        // then treats CACHE_SUB_PATH as a relative path.
        File cacheDir = new File(context.getExternalCacheDir(), CACHE_SUB_PATH);
        // 初始化TMESDownloader
        TMESDownloader.getInstance().init(context, cacheDir.getAbsolutePath(), MAX_CONCURRENCY_TASK);
    }

    @Override
    public void onTVRelease() {
        // Everything is released under one try, so an exception from any step skips all the steps
        // after it. quitCallBack is published first, while NotifyEvent is still live, because
        // NotifyEvent.release comes later. The whole NetAdapter is released here, rather than the
        // short and long chains separately.
        try {
            // 通知到客户端，客户端可以执行相应的退出逻辑
            sendToGame("quitCallBack");
            // 资源释放
            TMESTimerTask.getInstance().release();
            Reporter.getInstance().release();
            NotifyEvent.release();
            NotificationCenter.defaultCenter().release();
            BroadcastManager.getInstance().unRegister();
            ApngImageLoader.getInstance().destroy();
            ImageLoaderUtil.getInstance().release();
            ThreadPoolManager.getInstance().release();
            NetAdapter.getInstance().release();
            FontCache.release();
            TMESDownloader.getInstance().release();
            KuiklyConfigInfo.getInstance().release();
            KUIInfoManager.getInstance().reset();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther error : " + e.getMessage());
        }
    }

    @Override
    public void onTVOptimizeCreate(Context context, String tvSimpleName, int activityNum) {
        // tvSimpleName must be non-null, since equals is called on it.
        boolean isMainTv = tvSimpleName.equals(isMainTvClassName);
        TMELog.e(TAG, "tvDestroyOptimizeOff onTVOptimizeCreate isMainTv:" + isMainTv + " activityNum:" + activityNum);
        // 只有在前台TV的数量为0时才初始化
        if (activityNum == 0) {
            onCommonInitialization(context);
        }
        // 只在主页面初始化
        if (isMainTv) {
            onMainTvInitialization(context);
        }
    }

    private void onCommonInitialization(Context context) {
        // 初始化UIL libs (default config)
        ImageLoaderUtil.getInstance().init(context);
        // 初始化Apng
        ApngImageLoader apngImageLoader = ApngImageLoader.getInstance();
        apngImageLoader.setEnableDebugLog(true);
        apngImageLoader.setEnableVerboseLog(true);
        apngImageLoader.init(context);
        BroadcastManager.getInstance().register();
    }

    private void onMainTvInitialization(Context context) {
        File cacheDir = new File(context.getExternalCacheDir(), CACHE_SUB_PATH);
        // 初始化TMESDownloader
        TMESDownloader.getInstance().init(context, cacheDir.getAbsolutePath(), MAX_CONCURRENCY_TASK);
    }

    @Override
    public void onTVOptimizeRelease(String tvSimpleName, int activityNum) {
        boolean isMainTv = tvSimpleName.equals(isMainTvClassName);
        TMELog.e(TAG, "tvDestroyOptimizeOff onTVOptimizeRelease isMainTv:" + isMainTv + " activityNum:" + activityNum);
        // A non-zero count returns before the main-class check, so the downloader and the long
        // chain stay up while any activity remains.
        if (activityNum == 0) {
            onCommonRelease();
        } else {
            return;
        }
        // 只在主页面释放(必须在最后释放)
        if (isMainTv) {
            onMainTvRelease();
        }
    }

    private void onCommonRelease() {
        // Each step has its own try, so a failure is logged and the remaining releases still run.
        // Only the network short chain is released on this path; the long chain is released by
        // onMainTvRelease.
        try {
            // 通知到客户端，客户端可以执行相应的退出逻辑
            sendToGame("quitCallBack");
        } catch(Exception e) {
            TMELog.e(TAG, "releaseOther sendToGame error : " + e.getMessage());
        }

        try {
            // 资源释放
            TMESTimerTask.getInstance().release();
        } catch(Exception e) {
            TMELog.e(TAG, "releaseOther TMESTimerTask error : " + e.getMessage());
        }

        try {
            Reporter.getInstance().release();
        } catch(Exception e) {
            TMELog.e(TAG, "releaseOther Reporter error : " + e.getMessage());
        }

        try {
            NotifyEvent.release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther NotifyEvent error : " + e.getMessage());
        }

        try {
            BroadcastManager.getInstance().unRegister();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther BroadcastManager error : " + e.getMessage());
        }
        try {
            ApngImageLoader.getInstance().destroy();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther ApngImageLoader error : " + e.getMessage());
        }
        try {
            ImageLoaderUtil.getInstance().release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther ImageLoaderUtil error : " + e.getMessage());
        }
        try {
            ThreadPoolManager.getInstance().release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther ThreadPoolManager error : " + e.getMessage());
        }
        try {
            NetAdapter.getInstance().releaseShortChain();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther releaseShortChain error : " + e.getMessage());
        }

        try {
            FontCache.release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther FontCache error : " + e.getMessage());
        }

        try {
            KuiklyConfigInfo.getInstance().release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther KuiklyConfigInfo error : " + e.getMessage());
        }
    }

    private void onMainTvRelease() {
        try {
            // The downloader, the long chain and the KUI info are released only on the main
            // activity's path, matching onMainTvInitialization, where the downloader was set up.
            TMESDownloader.getInstance().release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther TMESDownloader error : " + e.getMessage());
        }
        try {
            NetAdapter.getInstance().releaseLongChain();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther releaseLongChain error : " + e.getMessage());
        }

        try {
            KUIInfoManager.getInstance().reset();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther KUIInfoManager error : " + e.getMessage());
        }
    }

    /**
     * Publishes on "callHostEngine" a payload of the form {"event": methodName, "result": "0"}.
     */
    private void sendToGame(String methodName) {
        NotifyEvent.publish("callHostEngine",
                getAsyncCallbackInfo(methodName, null, 0));
    }

    /**
     * Writes event and result into the given object, creating a new one when it is null, and
     * returns it. An object passed in is modified in place. The result is stored as a string, so 0
     * becomes "0". A JSONException is only printed, and the object is returned as far as it was
     * filled.
     */
    public JSONObject getAsyncCallbackInfo(String event, JSONObject message, int result) {

        if (message == null) {
            message = new JSONObject();
        }

        try {
            message.put("event", event);
            message.put("result", String.valueOf(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
