/*
 * Bridges a host screen to Kuikly pages: attach2HostContainer stores the host helper and container
 * and builds the code fetcher and notifier, while the first startNewPage lazily calls init to
 * register render adapters and the router. Page commands (open, close, notify, key events) go
 * through the router adapter and are dropped until init has succeeded. onEvent turns host
 * TMESPageEvent objects into those commands. onDestroy releases every component and clears the
 * host references, so attach2HostContainer must run again before pages can open.
 */
package com.tencent.tmes.tkuikly.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager;
import com.tencent.tmes.tkuikly.adapter.KRAPNGViewAdapter;
import com.tencent.tmes.tkuikly.adapter.TMESKRExceptionHandlerAdapter;
import com.tencent.tmes.tkuikly.adapter.TMESKRFontAdapter;
import com.tencent.tmes.tkuikly.adapter.TMESKRImageAdapter;
import com.tencent.tmes.tkuikly.adapter.TMESKRLogAdapter;
import com.tencent.tmes.tkuikly.adapter.TMESKRRouterAdapter;
import com.tencent.tmes.tkuikly.adapter.TMESKRThreadAdapter;
import com.tencent.tmes.tkuikly.common.TMESConstants;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;
import com.tencent.tmes.tkuikly.repository.CodeFetcherHelper;
import com.tencent.tmes.tkuikly.repository.ICodeFetcher;
import com.tencent.tmes.tkuikly.repository.TMESKCodeFetcher;
import com.tencent.tmes.tkuikly.repository.TMESKCodeFetcherLegacy;
import com.tencent.tmes.tkuikly.repository.TMESKNotify;
import com.tencent.tmes.tkuikly.utils.KTLog;
import com.tencent.tmes.tkuikly.utils.KThreadPoolManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Kuikly封装业务管理类
 */
public class TMESKBizManager {

    private static final String TAG = "KuiklyManager";
    private Context mContext;
    private FrameLayout kuilyRootView;
    private IHostAPIHelper mHostAPIHelper;
    private volatile boolean initDone = false;
    /**
     * Static, so it is shared by every instance; it stays null until attach2HostContainer sets it,
     * and featureEnabled() then reports false.
     */
    private static Boolean featureEnabled;

    private TMESKRRouterAdapter routerAdapter;
    private CodeFetcherHelper codeFetcherHelper;
    private TMESKNotify tmeskNotify;
    private ICodeFetcher tmeskCodeFetcher;
    private TMESKRImageAdapter tmeskrImageAdapter;
    private TMESKRFontAdapter tmeskrFontAdapter;

    public void attach2HostContainer(FrameLayout floatContainer, IHostAPIHelper apiHelper,
                                     ICodeFetcher.HttpDownloader httpDownloader) {
        mHostAPIHelper = apiHelper;
        mContext = floatContainer.getContext();

        // Host values are written into static TMESConstants fields, so they are process-wide and
        // each attach overwrites them.
        TMESConstants.androidSDKVersion = mHostAPIHelper.getAndroidSDKVersion();
        TMESConstants.notchAdapterSwitch = mHostAPIHelper.getNotchAdapterSwitch();
        TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5 = mHostAPIHelper.getAssetsKuiklyBundleMd5();
        TMESConstants.SCHEMA_HOST = mHostAPIHelper.getSchemaHost();
        TMESConstants.hostServicePackage = mHostAPIHelper.getHostServicePackage();

        featureEnabled = mHostAPIHelper.getKuiklyComponentSwitch();

        kuilyRootView = floatContainer;
        // The host flag picks which ICodeFetcher implementation is built; this one instance is
        // shared with CodeFetcherHelper and later with the router adapter.
        if (mHostAPIHelper.useCodeFetcherV1()) {
            tmeskCodeFetcher = new TMESKCodeFetcherLegacy(mContext);
        } else {
            tmeskCodeFetcher = new TMESKCodeFetcher(mContext);
        }
        tmeskCodeFetcher.setHttpDownloader(httpDownloader);
        codeFetcherHelper = new CodeFetcherHelper();
        codeFetcherHelper.setCodeFetcher(tmeskCodeFetcher);
        tmeskNotify = new TMESKNotify();
        // Gives the host a reference to this manager; onDestroy undoes it with
        // unBindNotifyService.
        mHostAPIHelper.bindNotifyService(this);
    }

    /**
     * 预下载zip包，仅当宿主配置的预加载延迟不小于0时执行
     */
    public void preloadKuiklyZip() {
        if (mHostAPIHelper == null) {
            return;
        }

        // Only the sign of the delay is checked here: -1 skips the preload, while 0 or 500 allow
        // it.
        boolean enable = mHostAPIHelper.getKuiklyPreloadDelayMs() >= 0;
        if (featureEnabled() && enable) {
            if (codeFetcherHelper != null) {
                codeFetcherHelper.preloadRes(mContext);
            }
        }
    }

    public ICodeFetcher getTmeskCodeFetcher() {
        return tmeskCodeFetcher;
    }

    /**
     * Returns early, leaving initDone false, when the feature is off, init already ran, or no host
     * helper is attached, so the next startNewPage tries again. The adapters are registered on the
     * global KuiklyRenderAdapterManager singleton, so they apply process-wide.
     */
    private void init(Context context) {
        if (!featureEnabled()) {
            KTLog.i(TAG, "kuikly feature disabled");
            return;
        }
        if (initDone) {
            return;
        }
        if (mHostAPIHelper == null) {
            KTLog.i(TAG, "mHostAPIHelper is null");
            return;
        }

        if (tmeskCodeFetcher != null) {
            // Without a code fetcher routerAdapter stays null, and every page command later logs
            // an error and returns.
            routerAdapter = new TMESKRRouterAdapter(mHostAPIHelper, tmeskCodeFetcher,
                    codeFetcherHelper, kuilyRootView);
        }

        KuiklyRenderAdapterManager manager = KuiklyRenderAdapterManager.INSTANCE;
        manager.setKrRouterAdapter(routerAdapter);
        manager.setKrThreadAdapter(new TMESKRThreadAdapter());
        tmeskrImageAdapter = new TMESKRImageAdapter(context, mHostAPIHelper);
        manager.setKrImageAdapter(tmeskrImageAdapter);
        manager.setKrLogAdapter(new TMESKRLogAdapter());
        manager.setKrUncaughtExceptionHandlerAdapter(new TMESKRExceptionHandlerAdapter());
        manager.setKrAPNGViewAdapter(new KRAPNGViewAdapter());
        tmeskrFontAdapter = new TMESKRFontAdapter(context);
        manager.setKrFontAdapter(tmeskrFontAdapter);
        if (tmeskNotify != null) {
            tmeskNotify.register(context);
        }

        // Set last, so initDone is true only after every adapter is registered and the notifier
        // has been registered with the context.
        initDone = true;
    }

    public static boolean featureEnabled() {
        if (featureEnabled == null) {
            featureEnabled = false;
        }
        return featureEnabled;
    }

    /**
     * Returns null when the feature is off or context is null; otherwise the path comes from
     * ICodeFetcher.
     */
    public static String getCurrentResourcePath(Context context) {
        if (!featureEnabled()) {
            return null;
        }
        if (context == null) {
            return null;
        }
        return ICodeFetcher.Companion.getCurrentResourcePath(context);
    }

    public void startNewPage(String pageName, JSONObject pageData) {
        // Uses the context saved by attach2HostContainer. If attach never ran, featureEnabled() is
        // false, so init returns and this method returns on the initDone check.
        init(mContext);
        if (!initDone) {
            return;
        }
        if (routerAdapter == null) {
            KTLog.e(TAG, "startNewPage failed, routerAdapter is null");
            return;
        }
        KTLog.i(TAG, "pageName:" + pageName);
        String hotDexUrl = getHotDexUrl();
        routerAdapter.openPage(mContext, pageName, pageData, hotDexUrl);
    }

    public String getHotDexUrl() {
        return "";
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * 页面销毁调用
     */
    public void onDestroy() {
        // Calls each component's own teardown before the references are cleared, because mContext
        // is still needed by unRegister.
        if (tmeskNotify != null) {
            tmeskNotify.unRegister(mContext);
        }
        if (kuilyRootView != null) {
            kuilyRootView.setVisibility(View.GONE);
        }
        if (routerAdapter != null) {
            routerAdapter.onDestroy();
        }
        if (tmeskCodeFetcher != null) {
            tmeskCodeFetcher.onDestroy();
        }
        if (tmeskrImageAdapter != null) {
            tmeskrImageAdapter.onDestroy();
        }
        if (tmeskrFontAdapter != null) {
            tmeskrFontAdapter.onDestroy();
        }
        if (mHostAPIHelper != null) {
            mHostAPIHelper.unBindNotifyService();
        }
        codeFetcherHelper = null;
        kuilyRootView = null;
        mContext = null;
        // With initDone false and mHostAPIHelper null, a later startNewPage stops in init until
        // attach2HostContainer runs again. The static featureEnabled keeps its value.
        initDone = false;
        mHostAPIHelper = null;

        // The shared thread pool manager is released last, after every component above has been
        // told to stop.
        KThreadPoolManager.getInstance().unInit();
    }

    public void closePage(String pageInstanceId, String closePageCallback, JSONObject pageDataJSON) {
        // Unlike startNewPage, this does not call init, so close requests sent before the first
        // page opens are ignored.
        if (!initDone) {
            return;
        }
        if (routerAdapter == null) {
            KTLog.e(TAG, "closePage failed, routerAdapter is null");
            return;
        }
        routerAdapter.closeTargetPage(pageInstanceId, closePageCallback, pageDataJSON);
    }

    public void notifyToPage(JSONObject pageDataJSON) {
        if (!initDone) {
            return;
        }
        if (routerAdapter == null) {
            KTLog.e(TAG, "closePage failed, routerAdapter is null");
            return;
        }
        routerAdapter.notifyToPage(pageDataJSON);
    }

    public void notifyToGlobalPage(JSONObject pageDataJSON) {
        if (!initDone) {
            return;
        }
        if (routerAdapter == null) {
            KTLog.e(TAG, "closePage failed, routerAdapter is null");
            return;
        }
        routerAdapter.notifyToGlobalPage(pageDataJSON);
    }

    /**
     * Returns false when not initialized or without a router, which leaves the event to the
     * caller.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (!initDone) {
            return false;
        }
        if (routerAdapter != null) {
            return routerAdapter.handleKeyEvent(event);
        }
        return false;
    }

    /**
     * A CLOSE_PAGE event with a page instance id closes only that instance. Without one, it closes
     * every instance that has the event's page name.
     */
    public void onEvent(TMESPageEvent event) {
        if (event == null) {
            KTLog.e(TAG, "event is null");
            return;
        }
        if ((TMESPageEvent.EventID.CLOSE_PAGE == event.eventID)) {
            if (!TextUtils.isEmpty(event.pageInstanceId)) {
                closePage(event.pageInstanceId, event.closePageCallback, event.pageData);
            } else {
                closeByPageName(event.pageName);
            }
        } else if ((TMESPageEvent.EventID.OPEN_PAGE == event.eventID)) {
            startNewPage(event.pageName, event.pageData);
        } else if ((TMESPageEvent.EventID.NOTIFY_TO_PAGE == event.eventID)) {
            notifyToPage(event.pageData);
        } else if ((TMESPageEvent.EventID.NOTIFY_TO_GLOBAL_PAGE == event.eventID)) {
            notifyToGlobalPage(event.pageData);
        } else {
            KTLog.e(TAG, "unhandled event, id:" + event.eventID);
        }
    }

    private void closeByPageName(String pageName) {
        if (routerAdapter == null) {
            KTLog.e(TAG, "closeByPageName routerAdapter null");
            return;
        }
        // Each matching instance is closed with an empty callback and null page data; a null or
        // empty list closes nothing.
        List<String> pageInstanceIds = routerAdapter.getPageInstanceIdByName(pageName);
        if (null != pageInstanceIds && pageInstanceIds.size() > 0) {
            for (String instanceId : pageInstanceIds) {
                closePage(instanceId, "", null);
            }
        }
    }

}
