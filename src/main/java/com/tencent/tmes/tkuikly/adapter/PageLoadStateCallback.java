/*
 * Handles a Kuikly page's load result on the main thread. onPageLoadComplete wraps the result in a
 * CallbackTask, dropping any task still pending, and either runs it at once or posts it to the
 * main thread. The task calls handleLoadStateCallback, which needs a router, a live host activity
 * and a PageArgsBean in the fragment bundle. A success is only logged, while a failure closes the
 * page. onDestroy cancels the pending task and drops the router and bundle.
 */
package com.tencent.tmes.tkuikly.adapter;

import android.os.Bundle;

import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode;
import com.tencent.kuikly.core.render.android.exception.ErrorReason;
import com.tencent.tmes.tkuikly.base.PageArgsBean;
import com.tencent.tmes.tkuikly.ui.TMESKFrameLayout;
import com.tencent.tmes.tkuikly.utils.KMainTools;
import com.tencent.tmes.tkuikly.utils.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadStateCallback implements TMESKFrameLayout.OnPageLoadStateCallback {
    private static final String TAG = "PageLoadStateCallback";

    private TMESKRRouterAdapter routerAdapter;
    private Bundle fragmentData;

    private CallbackTask mCallbackTask;

    public PageLoadStateCallback(TMESKRRouterAdapter routerAdapter, Bundle fragmentData) {
        this.routerAdapter = routerAdapter;
        this.fragmentData = fragmentData;
    }

    @Override
    public void onPageLoadComplete(boolean isSuccess, ErrorReason errorReason, KuiklyRenderCoreExecuteMode executeMode) {
        // 清除未执行的任务
        if (mCallbackTask != null) {
            // Only the latest result matters, so an older posted task is cancelled before the new
            // one is queued.
            KMainTools.getInstance().removeCallbacks(mCallbackTask);
            mCallbackTask = null;
        }

        mCallbackTask = new CallbackTask(isSuccess, errorReason, executeMode);
        if (KMainTools.getInstance().isMainThread()) {
            // On the main thread the result is handled synchronously; from any other thread it is
            // posted, so handling always happens on the main thread.
            mCallbackTask.run();
        } else {
            KMainTools.getInstance().post(mCallbackTask);
        }
    }

    private void handleLoadStateCallback(Bundle fragmentData, boolean isSuccess, ErrorReason errorReason, KuiklyRenderCoreExecuteMode executeMode) {
        if (routerAdapter == null) {
            KTLog.e(TAG, "handleLoadStateCallback routerAdapter null");
            return;
        }

        if (!routerAdapter.hostActivityAlive()) {
            KTLog.e(TAG, "handleLoadStateCallback hostActivityAlive false");
            return;
        }

        if (fragmentData == null) {
            KTLog.e(TAG, "handleLoadStateCallback fragmentData null");
            return;
        }

        PageArgsBean pageArgsBean = fragmentData.getParcelable("PageArgsBean");
        if (pageArgsBean == null)  {
            KTLog.e(TAG, "handleLoadStateCallback pageArgsBean null");
            return;
        }

        if (isSuccess) {
            KTLog.i(TAG, "open page successed, pageName:" + pageArgsBean.getPageName());
        } else {
            // 加载失败时标记异常退出并关闭页面
            JSONObject pageData = pageArgsBean.getPageData();
            if (pageData != null) {
                try {
                    // Marks the page data with exceptionQuit 1 before it goes to closeTargetPage;
                    // a failed put is only logged, and the page is still closed.
                    pageData.put("exceptionQuit", 1);
                } catch (JSONException e) {
                    KTLog.e(TAG, e.getLocalizedMessage());
                }
            }
            KTLog.i(TAG, "open page failed, pageName:" + pageArgsBean.getPageName() + ", " + pageData);
            routerAdapter.closeTargetPage(pageArgsBean.getPageInstanceId(), null, pageData);
        }
    }

    public void onDestroy() {
        if (mCallbackTask != null) {
            KMainTools.getInstance().removeCallbacks(mCallbackTask);
            mCallbackTask = null;
        }
        // With these cleared, any task that still runs returns early at the null router check.
        routerAdapter = null;
        fragmentData = null;
    }

    private class CallbackTask implements Runnable {
        private boolean isSuccess;
        private ErrorReason errorReason;
        private KuiklyRenderCoreExecuteMode executeMode;

        public CallbackTask(boolean isSuccess, ErrorReason errorReason, KuiklyRenderCoreExecuteMode executeMode){
            this.isSuccess = isSuccess;
            this.errorReason = errorReason;
            this.executeMode = executeMode;
        }

        @Override
        public void run() {
            // Reads the outer fragmentData when it runs, not a value captured when the task was
            // created.
            handleLoadStateCallback(fragmentData, isSuccess, errorReason, executeMode);
        }
    }
}
