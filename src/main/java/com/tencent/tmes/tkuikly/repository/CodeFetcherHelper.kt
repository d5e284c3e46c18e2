/*
 * Queues page code-load requests and runs them one at a time through a pluggable ICodeFetcher,
 * after first pulling a global config from the service manager. The first request starts a single
 * config pull. When the pull finishes, a usable config is handed to codeFetcher and the queue
 * starts draining. Each task's non-pending result goes to the task's callback and then starts the
 * next queued task, so tasks finish in arrival order. codeFetcher must be assigned before loads
 * begin, or dequeued tasks are dropped with only a log entry and the queue stalls.
 */
package com.tencent.tmes.tkuikly.repository

import android.content.Context
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.tmes.tkuikly.service.TMESKServiceManager
import com.tencent.tmes.tkuikly.utils.KTLog
import java.lang.ref.WeakReference
import org.json.JSONObject

class CodeFetcherHelper {
    /**
     * Set when the config callback fires, whatever its code, and after that new tasks skip the
     * config pull.
     */
    private var hasPullConfigDone = false
    /**
     * Blocks a second pull while one is in flight. It is never cleared here, so each helper pulls
     * config at most once.
     */
    private var isLoadingConfig = false
    /**
     * Tasks in arrival order. startLoadTask is the only place a task leaves the list, always from
     * index 0.
     */
    private val waitingOnLoadConfig: MutableList<FetchCodeTask> = mutableListOf()
    /**
     * If this is null when the queue drains, loadKuiklyCode logs and drops the removed task
     * without starting the next one, and no pulled config can be applied.
     */
    var codeFetcher: ICodeFetcher? = null

    /**
     * Carries one page request through the queue. The context is held weakly, so a waiting task
     * does not keep it alive.
     */
    class FetchCodeTask(
        var contextRef: WeakReference<Context>?,
        var pageName: String,
        var pageData: JSONObject,
        private val hotReloadIp: String?,
    ) {
        var mode = KuiklyRenderCoreExecuteMode.DEX
        /**
         * Invoked with the result code, this task, the apk path and the assets path, but only for
         * codes other than RESULT_CODE_PENDING.
         */
        var callback: ((Int, FetchCodeTask, String?, String?) -> Unit)? = null
        override fun toString(): String {
            return StringBuffer("FetchCodeTask{")
                .append("pageName='")
                .append(pageName)
                .append('\'')
                .append(", pageData=")
                .append(pageData)
                .append(", hotReloadIp='")
                .append(hotReloadIp)
                .append('\'')
                .append('}')
                .toString()
        }
    }

    fun loadKuiklyCodeDir(
        context: Context?,
        pageName: String,
        pageData: JSONObject,
        hotReloadIp: String?,
        mode: KuiklyRenderCoreExecuteMode,
        callback: ((Int, FetchCodeTask, String?, String?) -> Unit)?,
    ) {
        // A null context still produces a non-null WeakReference, whose get() returns null.
        val fetchCodeTask = FetchCodeTask(WeakReference<Context>(context), pageName, pageData, hotReloadIp)
        fetchCodeTask.mode = mode
        fetchCodeTask.callback = callback

        KTLog.d(TAG, "[loadKuiklyCodeDir]push page:" + fetchCodeTask.pageName)
        loadKuiklyCodeDir(fetchCodeTask)
    }

    /**
     * 预加载页面资源
     * 该接口会触发config拉取流程
     */
    fun preloadRes(context: Context?) {
        KTLog.d(TAG, "[preloadRes]start")
        // Queues a placeholder page whose callback only logs, so the effect is to start the config
        // pull if it is not done and pass one fetch through codeFetcher.
        loadKuiklyCodeDir(
            context = context,
            pageName = "#FAKE_PAGE",
            pageData = JSONObject(),
            hotReloadIp = "",
            mode = KuiklyRenderCoreExecuteMode.DEX
        ) { code: Int, fetchCodeTask: FetchCodeTask, apkLocalPath: String?, assetsPath: String? ->
            KTLog.d(TAG, "[preloadRes]end")
        }
    }

    private fun loadKuiklyCodeDir(pageInfo: FetchCodeTask) {
        // Until the config is done, every request queues and asks for a pull. Repeat pulls return
        // early, and the one pending pull's callback starts the queue.
        if (!hasPullConfigDone) {
            KTLog.d(TAG, "[loadKuiklyCodeDir]config not load, push to waiting:" + pageInfo.pageName)
            waitingOnLoadConfig.add(pageInfo)
            pullKuiklyGlobalConfig()
        } else {
            KTLog.d(TAG, "[loadKuiklyCodeDir]config has load, push to waiting:" + pageInfo.pageName)
            waitingOnLoadConfig.add(pageInfo)
            // Starts only when the fetcher is idle. Otherwise the task waits until the in-flight
            // task's onResult calls startLoadTask. With a null codeFetcher, null == false is
            // false, so nothing starts.
            if (codeFetcher?.isRunning == false) {
                startLoadTask()
            }
        }
    }

    private fun pullKuiklyGlobalConfig(
        callback: ((Int) -> Unit)? = null
    ) {
        if (isLoadingConfig) {
            return
        }
        isLoadingConfig = true
        KTLog.d(TAG, "[loadKuiklyConfig]start")
        TMESKServiceManager.getServiceInstance().loadKuiklyConfig { code, msg, config ->
            KTLog.d(TAG, "[loadKuiklyConfig]end, code=" + code  + " msg:" + msg)
            // Marked done even on failure, so later loads go ahead with whatever config the
            // fetcher already holds.
            hasPullConfigDone = true
            if (code == 0) { // 成功
                if (!config.isNullOrBlank()) {
                    // Only a successful, non-blank response replaces the fetcher's config.
                    this.codeFetcher?.config = KuiklyBundleCfg(config)
                }
            }
            callback?.invoke(code)
            // Starts only the head task. The others follow one by one as each result arrives.
            startLoadTask()
        }
    }

    private fun startLoadTask() {
        if (waitingOnLoadConfig.isNotEmpty()) {
            val fetchCodeTask = waitingOnLoadConfig.removeAt(0)
            KTLog.d(TAG, "[startLoadTask], pageName=" + fetchCodeTask.pageName)
            loadKuiklyCode(fetchCodeTask)
        }
    }

    private fun loadKuiklyCode(pageInfo: FetchCodeTask?) {
        KTLog.d(TAG, "[loadKuiklyCode]start, pageName=" + pageInfo?.pageName)
        if (codeFetcher == null) {
            KTLog.i(TAG, "[loadKuiklyCode]failed, kuiklyCodeFetcher is null")
            return
        }
        if (pageInfo == null) {
            KTLog.i(TAG, "[loadKuiklyCode]failed， pageInfo is null")
            return
        }
        // Only the mode and page name reach the fetcher. The task's pageData and hotReloadIp are
        // not passed on.
        codeFetcher?.loadKuiklyCodeDir(
            mode = pageInfo.mode,
            pageName = pageInfo.pageName,
            callback = object : ICodeFetcher.OnCallback {
                override fun onResult(
                    resultCode: Int,
                    apkLocalPath: String?,
                    assetsPath: String?
                ) {
                    KTLog.d(TAG, "[loadKuiklyCode]end, resultCode=" + resultCode + " pageName=" + pageInfo.pageName + " ")
                    // A pending result leaves the task open and keeps the queue waiting for a
                    // later onResult. Any other code finishes the task: for example, -7 invokes
                    // the callback with (-7, task, paths) and then starts the next task.
                    if (resultCode != ICodeFetcher.RESULT_CODE_PENDING) {
                        pageInfo.callback?.invoke(resultCode, pageInfo, apkLocalPath, assetsPath)
                        startLoadTask()
                    }
                }
            }
        )
    }



    fun onDestroy() {}

    companion object {
        const val TAG = "RouterHelper"
    }
}
