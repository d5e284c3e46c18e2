/*
 * Opens pages in two stages: openPage asks CodeFetcherHelper for the page code directory, and its
 * callback runs showPage on the main thread. showPage builds a PageArgsBean, chooses a dialog or
 * fragment container and records the page in pages and pageArgs. The order of pages defines the
 * top page, which receives notifications and key events. pageArgs maps each page to its bundle,
 * from which instance ids and open-time data are read back. Closing and notifying go through
 * runOnMain, and onDestroy removes every page and blocks further opens.
 */
package com.tencent.tmes.tkuikly.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.kuikly.core.render.android.adapter.IKRRouterAdapter;
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode;
import com.tencent.tmes.tkuikly.base.IHostAPIHelper;
import com.tencent.tmes.tkuikly.base.IKuiklyPage;
import com.tencent.tmes.tkuikly.base.PageArgsBean;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;
import com.tencent.tmes.tkuikly.repository.CodeFetcherHelper;
import com.tencent.tmes.tkuikly.repository.ICodeFetcher;
import com.tencent.tmes.tkuikly.ui.KuiklyDialogFragment;
import com.tencent.tmes.tkuikly.ui.KuiklyFragment;
import com.tencent.tmes.tkuikly.utils.KMainTools;
import com.tencent.tmes.tkuikly.utils.KTLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * 页面路由：拉取页面代码后以Fragment(pageType 2)或Dialog(pageType 1)打开页面，负责关闭页面和向页面发通知
 */
public class TMESKRRouterAdapter implements IKRRouterAdapter {

    private static final String TAG = "TMESKRRouterAdapter";
    /**
     * Bundle key under which the PageArgsBean is stored; findPage, closeTargetPage and
     * getPageInstanceIdByName read it back with the same key.
     */
    public static final String PAGE_ARGS_KEY = "PageArgsBean";
    public static final int PAGE_TYPE_DIALOG = 1;
    public static final int PAGE_TYPE_FRAGMENT = 2;

    private IHostAPIHelper hostAPIHelper;
    private CodeFetcherHelper codeFetcherHelper;
    private FrameLayout rootView;
    // 已打开的页面，按打开顺序
    private final List<IKuiklyPage> pages = new ArrayList<>();
    /**
     * Same Bundle that is set as the fragment's arguments; the only place the adapter keeps each
     * page's instance id and open-time data.
     */
    private final Map<IKuiklyPage, Bundle> pageArgs = new HashMap<>();
    /**
     * Shared by all page names, so ids are unique per adapter: opening "a" then "b" gives "a_1"
     * and "b_2".
     */
    private int instanceCount = 0;
    /**
     * Set only by onDestroy; checked again in showPage so a code fetch that finishes after
     * destruction opens nothing.
     */
    private boolean destroyed = false;

    public TMESKRRouterAdapter(IHostAPIHelper hostAPIHelper, ICodeFetcher codeFetcher,
                               CodeFetcherHelper codeFetcherHelper, FrameLayout rootView) {
        this.hostAPIHelper = hostAPIHelper;
        this.codeFetcherHelper = codeFetcherHelper;
        this.rootView = rootView;
    }

    /**
     * 拉取页面代码目录后打开页面；pageData中pageType为1时以Dialog打开，否则以Fragment打开
     */
    public void openPage(Context context, String pageName, JSONObject pageData, String hotDexUrl) {
        if (destroyed || codeFetcherHelper == null || TextUtils.isEmpty(pageName)) {
            KTLog.e(TAG, "openPage failed, pageName:" + pageName);
            return;
        }
        // A null pageData is replaced because showPage writes pageInstanceId into it.
        final JSONObject data = pageData == null ? new JSONObject() : pageData;
        // The callback is not assumed to run on the main thread, so showPage is handed to
        // runOnMain, which runs it directly or posts it.
        codeFetcherHelper.loadKuiklyCodeDir(context, pageName, data, hotDexUrl, KuiklyRenderCoreExecuteMode.DEX,
                (code, task, apkLocalPath, assetsPath) -> {
                    KTLog.i(TAG, "loadKuiklyCodeDir result:" + code + ", pageName:" + pageName + ", path:" + apkLocalPath);
                    // An empty local path means the fetch failed; only a log is written and no
                    // page opens.
                    if (TextUtils.isEmpty(apkLocalPath)) {
                        KTLog.e(TAG, "loadKuiklyCodeDir failed, code:" + code + ", pageName:" + pageName);
                        return Unit.INSTANCE;
                    }
                    runOnMain(() -> showPage(pageName, data, task.getMode(), apkLocalPath, assetsPath));
                    return Unit.INSTANCE;
                });
    }

    private void showPage(String pageName, JSONObject pageData, KuiklyRenderCoreExecuteMode mode,
                          String apkLocalPath, String assetsPath) {
        // The host may have finished or been destroyed while the code was being fetched.
        if (destroyed || !hostActivityAlive()) {
            KTLog.e(TAG, "showPage failed, host not alive, pageName:" + pageName);
            return;
        }
        FragmentManager fragmentManager = hostAPIHelper.getHostFragmentManager();
        if (fragmentManager == null) {
            KTLog.e(TAG, "showPage failed, fragmentManager null");
            return;
        }
        String pageInstanceId = pageName + "_" + (++instanceCount);
        try {
            // Writes into the caller's pageData object when one was given; a failed put is only
            // logged and the page still opens.
            pageData.put("pageInstanceId", pageInstanceId);
        } catch (Exception e) {
            KTLog.e(TAG, e.getLocalizedMessage());
        }
        PageArgsBean pageArgsBean = new PageArgsBean();
        pageArgsBean.setMode(mode.name());
        pageArgsBean.setCodeLocalPath(apkLocalPath);
        pageArgsBean.setPageName(pageName);
        // Serialized after the instance id was added, so the page sees its own pageInstanceId in
        // its data.
        pageArgsBean.setPageData(pageData.toString());
        pageArgsBean.setPageInstanceId(pageInstanceId);
        pageArgsBean.setAssetsPath(assetsPath);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PAGE_ARGS_KEY, pageArgsBean);

        IKuiklyPage page;
        // A missing pageType, or any value other than 1, gives a fragment page.
        if (pageData.optInt("pageType", PAGE_TYPE_FRAGMENT) == PAGE_TYPE_DIALOG) {
            page = new KuiklyDialogFragment();
        } else {
            page = new KuiklyFragment();
        }
        Fragment fragment = page.getCastFragment();
        fragment.setArguments(bundle);
        // The load callback gets the same Bundle the fragment uses as arguments.
        page.setLoadCallback(new PageLoadStateCallback(this, bundle));
        // Recorded before the show or commit, so topPage and findPage see the new page at once.
        pages.add(page);
        pageArgs.put(page, bundle);

        // The cast to DialogFragment relies on pageType 1 being reported only by dialog pages.
        if (page.getPageType() == PAGE_TYPE_DIALOG) {
            ((DialogFragment) fragment).show(fragmentManager, pageInstanceId);
        } else {
            int containerId = getContainerId(pageData.optInt("anchorViewId", View.NO_ID));
            // commitAllowingStateLoss lets the add proceed even after the host has saved its
            // state.
            fragmentManager.beginTransaction().add(containerId, fragment, pageInstanceId).commitAllowingStateLoss();
        }
        KTLog.i(TAG, "showPage, pageName:" + pageName + ", pageInstanceId:" + pageInstanceId + ", pageType:" + page.getPageType());
    }

    /**
     * Fragment页面放在anchorViewId对应的视图中，找不到时放在Kuikly根视图中
     */
    private int getContainerId(int anchorViewId) {
        // The anchor is used only when the root view's context is an Activity and that Activity
        // contains a view with the id.
        if (anchorViewId != View.NO_ID && rootView.getContext() instanceof Activity
                && ((Activity) rootView.getContext()).findViewById(anchorViewId) != null) {
            return anchorViewId;
        }
        // A fragment container needs an id, so the root view gets a generated one the first time.
        if (rootView.getId() == View.NO_ID) {
            rootView.setId(View.generateViewId());
        }
        rootView.setVisibility(View.VISIBLE);
        return rootView.getId();
    }

    /**
     * 关闭页面，并把关闭回调以全局通知发给页面；未指定回调时使用打开页面时的closePageCallback
     */
    public void closeTargetPage(String pageInstanceId, String closePageCallback, JSONObject pageData) {
        runOnMain(() -> {
            IKuiklyPage page = findPage(pageInstanceId);
            if (page == null) {
                KTLog.e(TAG, "closeTargetPage failed, page not found:" + pageInstanceId);
                return;
            }
            String callback = closePageCallback;
            // Without an explicit callback, the closePageCallback from the data the page was
            // opened with is used; an absent one gives an empty string and no notification.
            if (TextUtils.isEmpty(callback)) {
                PageArgsBean bean = pageArgs.get(page).getParcelable(PAGE_ARGS_KEY);
                JSONObject openData = bean == null ? null : bean.getPageData();
                callback = openData == null ? "" : openData.optString("closePageCallback");
            }
            // Removed before notifying, so the global notification goes through the next top page:
            // with pages [A, B], closing B delivers it through A.
            removePage(page);
            KTLog.i(TAG, "closeTargetPage, pageInstanceId:" + pageInstanceId + ", callback:" + callback);
            if (!TextUtils.isEmpty(callback)) {
                // The delivered object is {"event": callback, "data": pageData}, with an empty
                // object when pageData is null.
                notifyToGlobalPage(TMESPageEvent.obtainNotifyGlobalPageEvent(callback,
                        pageData == null ? new JSONObject() : pageData).pageData);
            }
        });
    }

    private void removePage(IKuiklyPage page) {
        // Bookkeeping is dropped first, so the page is forgotten even when the host is no longer
        // alive and the fragment is left untouched.
        pages.remove(page);
        pageArgs.remove(page);
        Fragment fragment = page.getCastFragment();
        if (fragment == null || !hostActivityAlive()) {
            return;
        }
        if (page.getPageType() == PAGE_TYPE_DIALOG) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else {
            FragmentManager fragmentManager = hostAPIHelper.getHostFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Linear search comparing the instance id stored in each page's bundle; returns null when no
     * page matches.
     */
    private IKuiklyPage findPage(String pageInstanceId) {
        for (IKuiklyPage page : pages) {
            Bundle bundle = pageArgs.get(page);
            PageArgsBean bean = bundle == null ? null : bundle.getParcelable(PAGE_ARGS_KEY);
            if (bean != null && bean.getPageInstanceId().equals(pageInstanceId)) {
                return page;
            }
        }
        return null;
    }

    private IKuiklyPage topPage() {
        // The last added page is the top one.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /**
     * 页面事件是广播给所有页面的，经最上层页面发出一次即可
     */
    public void notifyToPage(JSONObject pageData) {
        runOnMain(() -> {
            IKuiklyPage page = topPage();
            if (page != null) {
                page.notifyToPage(pageData);
            }
        });
    }

    /**
     * Delivered through the top page only; with no open page the notification is dropped.
     */
    public void notifyToGlobalPage(JSONObject pageData) {
        runOnMain(() -> {
            IKuiklyPage page = topPage();
            if (page != null) {
                page.notifyToGlobalPage(pageData);
            }
        });
    }

    /**
     * 按键交给最上层页面，没有页面时不拦截
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // Runs on the calling thread, not through runOnMain; returns false when no page is open.
        IKuiklyPage page = topPage();
        return page != null && page.handleKeyCodeEvent(event);
    }

    /**
     * One page name can map to several open instances; the result is empty when none match.
     */
    public List<String> getPageInstanceIdByName(String pageName) {
        List<String> ids = new ArrayList<>();
        for (IKuiklyPage page : pages) {
            if (page.getPageName().equals(pageName)) {
                PageArgsBean bean = pageArgs.get(page).getParcelable(PAGE_ARGS_KEY);
                if (bean != null) {
                    ids.add(bean.getPageInstanceId());
                }
            }
        }
        return ids;
    }

    public boolean hostActivityAlive() {
        // Returns false after onDestroy, because hostAPIHelper is nulled there.
        return hostAPIHelper != null && !hostAPIHelper.isHostFinishing() && !hostAPIHelper.isHostDestroyed();
    }

    public void onDestroy() {
        destroyed = true;
        // Iterates over a copy because removePage removes from pages.
        for (IKuiklyPage page : new ArrayList<>(pages)) {
            removePage(page);
        }
        pages.clear();
        pageArgs.clear();
        // Nulling these makes hostActivityAlive false and stops openPage, on top of the destroyed
        // flag.
        hostAPIHelper = null;
        codeFetcherHelper = null;
    }

    private void runOnMain(Runnable runnable) {
        if (KMainTools.getInstance().isMainThread()) {
            runnable.run();
        } else {
            KMainTools.getInstance().post(runnable);
        }
    }

    /**
     * JSONObject转Map，嵌套的对象和数组一并转换；null得到空Map
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = toPlain(json.opt(key));
            // Keys holding JSON null are dropped: {"a":1,"b":null,"c":[null,2]} gives {a=1,
            // c=[null, 2]}, while null array elements stay as Java null.
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
