/*
 * Finds, on a pool thread, the directory from which a Kuikly page's `<pageName>.apk` and `assets`
 * folder are loaded. It chooses among an unzipped local debug zip, the bundle zip packed into the
 * app's assets, and remote bundles that are downloaded and unzipped under their md5.
 * loadKuiklyCodeDir hands DEX requests to loadDexCodeDir, which tries these sources in a fixed
 * order, and each successful try ends in doCallback. doCallback reports the page open and posts
 * the result through KMainTools. Shared state lives in currentWorkDir, the run flags and
 * shared-preference keys: "kuikly_next_path" names the remote dir for later loads and
 * "kuikly_previous_remote_path" names the dir to delete later; every work-dir change is stored
 * under "kuikly_latest_root_dir" and broadcast with KNotify.
 */
package com.tencent.tmes.tkuikly.repository

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.tmes.tkuikly.common.TMESConstants
import com.tencent.tmes.tkuikly.common.TMESKReportEvent
import com.tencent.tmes.tkuikly.common.TMESKuiklyBundleUpdateEvent
import com.tencent.tmes.tkuikly.utils.KByteConvert
import com.tencent.tmes.tkuikly.utils.KFileUtils
import com.tencent.tmes.tkuikly.utils.KMainTools
import com.tencent.tmes.tkuikly.utils.KNotify
import com.tencent.tmes.tkuikly.utils.KSPUtils
import com.tencent.tmes.tkuikly.utils.KTLog
import com.tencent.tmes.tkuikly.utils.KThreadPoolManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

/**
 * Needs a Context for filesDir, cacheDir, assets and shared preferences; config, httpDownloader
 * and isRunning are read and written here but not declared in this class.
 */
class TMESKCodeFetcher(private val context: Context) : ICodeFetcher() {
    companion object {
        const val TAG = "ResourceLoader"

        // 不需要获取业务代码资源的特殊页面
        const val FAKE_PAGE = "#FAKE_PAGE"
    }

    /**
     * Sibling dirs under filesDir: debug receives the unzipped local debug zip, local the unzipped
     * assets zip, and remote holds one subdirectory per downloaded bundle, named by the
     * upper-cased md5.
     */
    private var debugDir = File(context.filesDir, "TMES/kuikly/debug/")
    private var localDir = File(context.filesDir, "TMES/kuikly/local/")
    private var remoteDir = File(context.filesDir, "TMES/kuikly/remote/")
    /**
     * Holds only the transient zip copy that unzipInputStream writes and then deletes.
     */
    private var tmpDir = File(context.cacheDir, "TMES/kuikly/tmp/")

    // 本地调试zip包路径
    private val localDebugFile: File =
        File(context.getExternalFilesDir(null), "TMES/kuikly/debug/kuikly_dynamic.zip")

    /**
     * tryAssets treats this zip as the bundle whose md5 is TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.
     */
    private val assetsFileName = "TMES/kuikly/kuikly_dynamic.zip"

    /**
     * Once set to a non-empty dir, tryCurrentWordDir reuses it for every later page in this
     * instance without looking at config again; forceAssets resets it to null when the assets
     * unzip fails.
     */
    private var currentWorkDir: File? = null // 当前资源所在路径

    // 是否处于本地调试模式
    private var isLocalDebug = false

    // 检查远端更新完成，本次运行只处理一次
    private var isRemoteChecked = false

    // 解压完成
    private var isLocalUnzip = false

    // 下载时间统计
    private var downloadStartTime = 0L
    /**
     * Epoch millis written around the download and unzip and sent as-is by reportBundleUpdate; a
     * report after a failed download still carries the unzip times of the previous attempt, or 0.
     */
    private var downloadEndTime = 0L
    private var unzipStartTime = 0L
    private var unzipEndTime = 0L


    /**
     * Local debug mode is read once per instance from the multi-process preference file; if
     * reading throws, the error is logged and the flag stays false.
     */
    init {
        try {
            val sp = context.getSharedPreferences(
                "demo_live_file",
                Context.MODE_MULTI_PROCESS
            )
            isLocalDebug = sp.getBoolean("kuikly_local_debug", false)
        } catch (e: Exception) {
            KTLog.e(TAG, e.localizedMessage)
        }

    }


    /**
     * Marks the fetcher busy and moves the work onto a KThreadPoolManager thread, branching on the
     * execute mode; for DEX the result arrives later via doCallback.
     */
    override fun loadKuiklyCodeDir(
        mode: KuiklyRenderCoreExecuteMode,
        pageName: String,
        callback: OnCallback
    ) {
        isRunning = true
        KThreadPoolManager.getInstance().executeRunnable {
            if (mode == KuiklyRenderCoreExecuteMode.DEX) {
                loadDexCodeDir(pageName, callback)
            } else if (mode == KuiklyRenderCoreExecuteMode.JS) {
                loadJsCodeDir(pageName, callback)
            } else {
                loadJvmCodeDir(pageName, callback)
            }
        }
    }


    @Synchronized
    private fun loadDexCodeDir(pageName: String, callback: OnCallback) {

        // 静默更新：
        // 1、优先使用本地新资源（即上次下载的远端bundle），
        // 2、当本地没有新资源时，启用assets目录中的bundle.zip，并在后台异步下载线上bundle
        // 强制更新逻辑：
        // 1、检查本地是否存在下载的kuikly remote bundle 目录，如果有，就使用
        // 2、如果没有，直接进行下载操作，等待下载完毕

        //如果配表返回异常，打日志
        if (config?.isValid != true) KTLog.w(
            TAG,
            "start: 【?】request, config invalid! pageName:${pageName}"
        )
        else if (config?.isForce == 1) KTLog.d(
            TAG,
            "start: 【force】request, pageName:${pageName}"
        )
        else KTLog.d(TAG, "start: 【silence】request, pageName:${pageName}")

        //本地调试
        if (tryLocalDebug(pageName, callback)) {
            KTLog.w(TAG, "[Local Resource]local debug:${debugDir}")
            isRunning = false
            return
        }

        //当前运行时目录赋值
        if (tryCurrentWordDir(pageName, callback)) {
            KTLog.w(TAG, "[Local Resource]use previous resource:${currentWorkDir}")
            isRunning = false
            return
        }

        if (tryAssets(pageName, callback)) {
            KTLog.w(TAG, "[Local Resource]use assets resource, config same to assets")
            isRunning = false
            return
        }

        // ===================== 以上，本地存在assets的bundle且与配置的目标bundle相同 =======================================

        KTLog.d(TAG, "[Local Resource]no exist resource")


        //===================== 以下，本地assets的bundle可能不存在或不满足需要 =======================================
        //检查本地沙盒目录是否有资源
        if (config?.isForce == 1) {
            // 强制更新，尝试使用最新远程资源，如果不存在，则下载最新，完全阻塞
            if (tryCachedRemoteAndDeleteExpired(pageName, callback)) {
                KTLog.w(TAG, "[Remote Resource]same with configured:${currentWorkDir}")
                isRunning = false
            } else {
                // No cached copy of the configured md5 exists. The caller first gets code 1 with
                // empty paths, meaning the download is pending, then a second callback with the
                // download result once checkRemoteUpdate finishes.
                KTLog.w(TAG, "[Remote Resource] need download new res:${config}")

                // 1 表示强更准备下载阶段
                doCallback(null, pageName, callback, 1)

                // 强更检查远程目录
                checkRemoteUpdate { code, saveDir ->
                    currentWorkDir = if (code == 0 && isDirExists(saveDir)) saveDir else null
                    // currentWorkDir is kept only for code 0 with a non-empty dir. The second
                    // doCallback passes the code explicitly, so for example -7 reaches the page
                    // with empty paths, and 0 is passed without checking that the apk exists.
                    KTLog.d(
                        TAG,
                        "[Remote Resource]force download done, code=${code}, workDir:${currentWorkDir}"
                    )
                    // 通知资源文件变化
                    notifyWorkDirChanged(currentWorkDir)
                    // 执行页面创建回调
                    doCallback(saveDir, pageName, callback, code)
                    // In this branch isRunning stays true until the download finishes, unlike the
                    // other branches.
                    isRunning = false
                }
            }
        } else {
            // 静默更新， fallback到上一个版本
            if (tryCachedRemoteAndDeleteExpired(pageName, callback)) {
                // Any existing cached remote dir is used at once. If its name differs from the
                // configured md5 (compared case-insensitively), the new bundle is fetched in the
                // background; currentWorkDir keeps the old dir, and the new path is only recorded
                // in kuikly_next_path.
                KTLog.w(TAG, "[Remote Resource]use previous resource:${currentWorkDir}")
                if (!currentWorkDir?.name.equals(config?.md5, true)) {
                    // 后台下载最新版本
                    checkRemoteUpdate { code, saveDir ->
                        KTLog.d(
                            TAG,
                            "[Remote Resource]silence download done，code:${code}, saveDir:${saveDir?.absolutePath}"
                        )
                    }
                }
            } else {
                // ==================== 以下，本地保存的远程bundle不存在  =======================================
                KTLog.w(TAG, "[Remote Resource]no exist resource")

                // 静默更新，尝试使用assets资源，并解压，如果解压失败，则放弃
                KTLog.w(TAG, "[Remote Resource]use assets resource")
                // Falls back to the packed assets even when their md5 differs from config; the
                // page callback is posted before the background check starts.
                forceAssets(pageName, callback)
                // 后台检查远程目录
                checkRemoteUpdate { code, saveDir ->
                    KTLog.d(
                        TAG,
                        "[Remote Resource]silence download done，code:${code}, saveDir:${saveDir?.absolutePath}"
                    )
                }
            }
            // Cleared here even though a background download may still be running.
            isRunning = false
        }
    }


    /**
     * 尝试直接使用本地 current work dir 目录
     */
    private fun tryCurrentWordDir(pageName: String, callback: OnCallback): Boolean {
        // Reuses the dir an earlier load in this instance chose, as long as it is non-empty; apk
        // existence then decides between code 0 and -1 in doCallback.
        if (isDirExists(currentWorkDir)) {
            KTLog.d(TAG, "[Local Resource]tryCurrentWordDir, reuse currentWorkDir:${currentWorkDir}")
            doCallback(currentWorkDir, pageName, callback)
            return true
        }
        return false
    }

    /**
     * 尝试使用本地保存的远程bundle，并删除过期的bundle
     */
    private fun tryCachedRemoteAndDeleteExpired(pageName: String, callback: OnCallback): Boolean {
        // Reads the remote dir recorded by the last successful checkRemoteUpdate. With a valid
        // force config, the dir must also be named after the configured md5: ".../remote/ABC"
        // matches md5 "abc", but ".../remote/ABD" gives false. In silent mode, or with an invalid
        // config, any non-empty dir qualifies.
        val prevRemoteDir = KSPUtils.getString(context, "kuikly_next_path")
        val remoteCacheExist = !prevRemoteDir.isNullOrBlank() &&
                isDirExists(File(prevRemoteDir))

        // 远程路径属性：强制更新or静默更新
        val remoteCacheForce =
            if (config?.isValid == true && config?.isForce == 1 && remoteCacheExist) {
                remoteCacheExist && File(prevRemoteDir).name.equals(config?.md5, true)
            } else {
                remoteCacheExist
            }

        KTLog.d(
            TAG, "tryCachedRemoteAndDeleteExpired, is config valid: ${config?.isValid}"
        )
        if (config?.isValid == true && config?.isForce == 1) {
            KTLog.d(
                TAG,
                "tryCachedRemoteAndDeleteExpired, force upgrade，remote cache exists:$remoteCacheForce dir:${prevRemoteDir}"
            )
        } else {
            KTLog.d(
                TAG,
                "tryCachedRemoteAndDeleteExpired, normal upgrade，remote cache exists:$remoteCacheForce dir:${prevRemoteDir}"
            )
        }

        // When used, the dir becomes currentWorkDir and is broadcast before the page callback; old
        // bundles are deleted only on this path, after the callback is scheduled.
        if (remoteCacheForce) {
            KTLog.d(TAG, "tryCachedRemoteAndDeleteExpired, use remote cache")
            currentWorkDir = File(prevRemoteDir)
            notifyWorkDirChanged(currentWorkDir)
            doCallback(currentWorkDir, pageName, callback)
        } else {
            return false
        }
        deleteExpiredBundleIfNeeded()
        return true
    }

    /**
     * 尝试直接使用 assets 中打包进来的 bundle
     */
    private fun tryAssets(pageName: String, callback: OnCallback): Boolean {
        // 仍然尝试使用assets中的kuikly bundle运行
        if (!TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.isNullOrBlank()
            && TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.equals(config?.md5, true)
        ) {
            // A true result means the request is answered: a failed unzip yields a null dir and
            // code -1 rather than falling through to the remote paths.
            KTLog.d(TAG, "[Local Resource]tryAssets")
            forceAssets(pageName, callback)
            return true
        }
        return false
    }

    private fun forceAssets(pageName: String, callback: OnCallback) {
        // The callback runs synchronously inside unzipFromAssets. Success makes localDir the work
        // dir; failure resets currentWorkDir to null, so tryCurrentWordDir will not reuse it.
        KTLog.d(TAG, "forceAssets, unzipFromAssets")
        unzipFromAssets { code, errMsg ->
            currentWorkDir = if (code) localDir else null
            KTLog.w(TAG, "[Local Resource]force use assets resource")
            notifyWorkDirChanged(currentWorkDir)
            doCallback(currentWorkDir, pageName, callback)
        }
    }

    /**
     * 尝试直接使用本地 debug 目录
     */
    private fun tryLocalDebug(pageName: String, callback: OnCallback): Boolean {
        if (isLocalDebug) {
            // In debug mode the remote bookkeeping keys and the stored assets md5 are cleared, so
            // later normal runs unzip the assets again and find no cached remote dir. debugDir is
            // broadcast even when the unzip failed, and the method returns true whatever the unzip
            // result.
            KTLog.d(TAG, "[Local Resource]tryLocalDebug, unzipFromLocalDebug ")
            unzipFromLocalDebug { code, errMsg ->
                KTLog.d(TAG, "[Local Resource]tryLocalDebug, use local debug")
                // 本地测试阶段，清除缓存
                KSPUtils.saveString(context, "kuikly_previous_remote_path", "")
                KSPUtils.saveString(context, "kuikly_next_path", "")
                KSPUtils.saveString(context, "kuikly_assets_md5", "")

                notifyWorkDirChanged(debugDir)
                doCallback(if (code) debugDir else null, pageName, callback)
            }
            return true
        }
        return false
    }

    /**
     * 尝试删除过期的KEY_PREVIOUS_REMOTE_PATH，
     * 同时清空相应的KEY_PREVIOUS_REMOTE_PATH
     */
    private fun deleteExpiredBundleIfNeeded() {
        // Deletes only when config.autoDeleteOld is true; clearing the key afterwards stops a
        // second delete of the same path on the next call.
        val prevRemoteDir = KSPUtils.getString(context, "kuikly_previous_remote_path")
        KTLog.d(TAG, "[deleteExpiredBundleIfNeeded], autoDeleteOld=${config?.autoDeleteOld}")
        if (config?.autoDeleteOld == true && !prevRemoteDir.isNullOrBlank()) {
            KTLog.d(TAG, "[deleteExpiredBundleIfNeeded],del -> path: $prevRemoteDir")
            KFileUtils.deleteFile(prevRemoteDir)
            KSPUtils.saveString(context, "kuikly_previous_remote_path", "")
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 远端检查

    private fun checkRemoteUpdate(callback: ((code: Int, saveDir: File?) -> Unit)? = null) {
        //如果配表返回异常
        if (config?.isValid != true) {
            // Callback codes: -2 for an invalid config, -3 once a check has already succeeded in
            // this instance, otherwise the code from downloadAndDecompressKuiklyBundle (0 with the
            // unzipped dir on success).
            KTLog.d(TAG, "[checkRemoteUpdate] config is invalid: ${config}")
            callback?.invoke(-2, null)
            return
        }

        //保证只执行一次
        if (isRemoteChecked) {
            // isRemoteChecked is set only on success, so after a failed download a later load in
            // the same instance tries again.
            KTLog.d(TAG, "[checkRemoteUpdate] duplicate run, return")
            callback?.invoke(-3, null)
            return
        }

        //当前的md5
        val saveDir = File(remoteDir, config?.md5?.uppercase(Locale.ROOT) ?: "")
        //沙盒有该目录并且目录有下载数据
        if (isDirExists(saveDir)) {
            // 如果本地有下载资源，先删除下载目录
            KFileUtils.deleteFile(saveDir.absolutePath)
        }
        //非强制更新，后台偷偷下载
        if (config?.isForce != 1) {
            KTLog.d(TAG, "[checkRemoteUpdate] silence download")
        }
        // The target dir remoteDir/<upper-cased md5> was removed just above if it had content, and
        // onDownloadCallBack unzips into that same path.
        downloadAndDecompressKuiklyBundle { code, file ->
            if (code == 0 && file != null) {
                isRemoteChecked = true

                //更新KV存储中的pathToSet,pathToDelete
                var KC_KEY_NEXT_PATH: String
                // Picks the dir to retire: in force mode the previously recorded next path, in
                // silent mode the dir in use. For example, in silent mode with currentWorkDir
                // remote/AAA and new md5 bbb, previous becomes remote/AAA and next becomes
                // remote/BBB, so a later deleteExpiredBundleIfNeeded removes AAA.
                if (config?.isForce == 1) {
                    //强制更新
                    KC_KEY_NEXT_PATH =
                        KSPUtils.getString(context, "kuikly_next_path", "")
                } else {
                    //静默更新
                    KC_KEY_NEXT_PATH = if (currentWorkDir != null) {
                        currentWorkDir?.absolutePath?:""
                    } else {
                        ""
                    }
                }

                // 保存上次下载的目录，后续 delete
                if (localDir.absolutePath != KC_KEY_NEXT_PATH) {
                    // localDir is never stored for deletion, so the unpacked assets survive; an
                    // empty string is stored when no dir was in use.
                    KTLog.d(
                        TAG,
                        "[checkRemoteUpdate] set KV, KEY_PREVIOUS_REMOTE_PATH=${KC_KEY_NEXT_PATH}, del this path at next openTV"
                    )
                    KSPUtils.saveString(
                        context,
                        "kuikly_previous_remote_path",
                        KC_KEY_NEXT_PATH
                    )
                }

                KTLog.d(
                    TAG,
                    "[checkRemoteUpdate] download and unzip success, set KV:KEY_NEXT_PATH=${file}"
                )
                // Written last, so later calls to tryCachedRemoteAndDeleteExpired pick this dir.
                KSPUtils.saveString(context, "kuikly_next_path", file.absolutePath)
            }
            callback?.invoke(code, file)
        }
    }

    /**
     * Checks run before any network work: -2 for an invalid config, and -5 when the configured md5
     * equals the assets md5 recorded by the last successful assets unzip.
     */
    private fun downloadAndDecompressKuiklyBundle(callback: ((code: Int, saveDir: File?) -> Unit)) {
        if (config?.isValid != true) {
            //运行需要下载文件，但config无效，只输出打点
            KTLog.d(
                TAG,
                "[Remote Resource][download]config is invalid，config=${config}"
            )
            callback(-2, null)
            return
        }

        // 当前运行就是assets包，不再下载
        if (config?.md5?.equals(KSPUtils.getString(context, "kuikly_assets_md5"), true) == true) {
            KTLog.d(
                TAG,
                "[Remote Resource][download]config.md5 same to assets, config=${config}"
            )
            callback(-5, null)
            return
        }

        KTLog.d(
            TAG,
            "[Remote Resource][download]start download new res，config=${config}"
        )

        val md5 = config?.md5 ?: return

        //开始统计下载时间
        reportUpdateStart()
        // The start time is taken after the start event is sent; reportBundleUpdate later sends it
        // together with the end and unzip times.
        downloadStartTime = System.currentTimeMillis();

        //开始下载
        httpDownloader?.download(config?.url, object : DownloadCallback {
            // The downloader's result is moved back onto the pool, so the md5 check and the unzip
            // run there. When the download call yields null, for example with no httpDownloader,
            // the elvis reports -7 at once.
            override fun onResult(code: Int, msg: String?, downloadTask: DownloadTask?) {
                KThreadPoolManager.getInstance().executeRunnable {
                    onDownloadCallBack(code, msg, downloadTask, md5, callback)
                }
            }

        }) ?: callback(-7, null)
    }

    /**
     * onDownloadCallBack requires this task state before it treats a download as complete.
     */
    val TASK_STATE_COMPLETED = "Completed"

    /**
     * Maps the download outcome to a callback code and an update report. A download that did not
     * complete gives report "1" and -7, an md5 mismatch "2" and -8, an unzip failure "3" and -6,
     * and success "0" with the unzipped dir. The md5 is compared case-insensitively with the value
     * captured when the download started.
     */
    fun onDownloadCallBack(
        code: Int,
        msg: String?,
        downloadTask: DownloadTask?,
        md5: String,
        callback: (code: Int, saveDir: File?) -> Unit
    ) {
        KTLog.d(
            TAG,
            "[Remote Resource][download]end，code:${code}, msg:${msg} downloadTask:${downloadTask} config=${config}"
        )
        downloadEndTime = System.currentTimeMillis()

        if (code == 0 && downloadTask != null && downloadTask.taskState == TASK_STATE_COMPLETED) {
            KTLog.d(
                TAG,
                "[Remote Resource][download]download success"
            )
            // md5 检查
            if (downloadTask.taskMd5 != null
                && downloadTask.taskMd5!!.equals(md5, true)
            ) {
                unzipStartTime = System.currentTimeMillis();
                val remotePath = File(remoteDir, md5.uppercase(Locale.ROOT))
                // 解压文件
                KTLog.d(
                    TAG,
                    "[Remote Resource][download]start unzip file"
                )
                // Unzips straight from the downloaded file into remoteDir/<upper-cased md5>;
                // decompressZipErrorMsg is read right after for the failure report.
                KByteConvert.decompressZip(File(downloadTask.taskFilePath), remotePath)
                    .also {
                        unzipEndTime = System.currentTimeMillis()
                        if (it) {
                            KTLog.d(
                                TAG,
                                "[Remote Resource][download]unzip success, unzip from ${downloadTask.taskFilePath} to ${remotePath.absolutePath}"
                            )

                            reportBundleUpdate("0", "update success")
                            callback(0, remotePath)
                        } else {
                            KTLog.d(
                                TAG,
                                "[Remote Resource][download]unzip failed, unzip from ${downloadTask.taskFilePath} to ${remotePath.absolutePath} task=${downloadTask}"
                            )

                            reportBundleUpdate(
                                "3",
                                "unzip failed:${KByteConvert.decompressZipErrorMsg} ${downloadTask}"
                            )
                            callback(-6, null)
                        }
                    }
            } else {
                KTLog.d(
                    TAG,
                    "[Remote Resource][download]md5 check failed, ${downloadTask}"
                )

                //删除已下载文件
                try {
                    // The mismatching zip is removed only when the task carried an md5 and a path;
                    // exceptions from deleting are logged and do not change the -8 result.
                    if (!TextUtils.isEmpty(downloadTask.taskMd5) && !downloadTask.taskFilePath.isNullOrBlank()) {
                        File(downloadTask.taskFilePath!!).delete()

                        KTLog.d(
                            TAG,
                            "[Remote Resource][download]md5 check failed, delete zip file"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    KTLog.e(TAG, e.message)
                }

                reportBundleUpdate("2", "md5Check failed: ${downloadTask}")
                callback(-8, null)
            }
        } else {
            KTLog.d(
                TAG,
                "[Remote Resource][download]download failed, code=${code}, msg=${msg}, ${downloadTask}"
            )
            reportBundleUpdate("1", "${msg} ${downloadTask}")
            callback(-7, null)
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 解压assets 中的 bundle
    private fun unzipFromAssets(callback: (code: Boolean, errMsg: String) -> Unit) {
        //检查解压情况
        if (TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5
                .equals(KSPUtils.getString(context, "kuikly_assets_md5"), true) && isDirExists(localDir)
        ) {
            // Skips unzipping when the stored assets md5 equals the packed one and localDir is
            // non-empty; tryLocalDebug clears that key, which forces a fresh unzip.
            KTLog.d(TAG, "[Local Resource][unzipFromAssets]should not unzip file")
            callback(true, "")
            return
        }

        try {
            //计算md5
            val md5 = TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.uppercase(Locale.ROOT)
            KTLog.d(TAG, "[Local Resource][unzipFromAssets]解压第1步：计算MD5=$md5")

            KTLog.d(TAG, "[Local Resource][unzipFromAssets]start unzip file")
            // A missing asset throws and is caught below as a false result. The upper-cased md5 is
            // stored only after a successful unzip, so a failed unzip is tried again on the next
            // call.
            val ins: InputStream = context.assets.open(assetsFileName)
            unzipInputStream(ins, localDir) { isSuccess, errMsg ->
                if (isSuccess) {
                    KTLog.d(TAG, "[Local Resource][unzipFromAssets]unzip finish, MD5：$md5")
                    //存md5到sharePreference  key = "kuikly_assets_md5"
                    KSPUtils.saveString(context, "kuikly_assets_md5", md5)
                } else {
                    KTLog.e(TAG, "[Local Resource][unzipFromAssets]unzip failed：$errMsg")
                }
                callback(isSuccess, errMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            KTLog.e(TAG, e.localizedMessage)
            callback(false, e.message ?: "")
        }
    }

    private fun unzipFromLocalDebug(callback: (code: Boolean, errMsg: String) -> Unit) {
        // The debug zip is unzipped at most once per instance; later loads reuse debugDir as it
        // is, even if the zip has changed.
        if (isLocalUnzip) {
            callback(true, "")
            return
        }

        try {
            var toastMsg = "警告：Kuikly本地调试，但是zip包不存在"

            if (localDebugFile.exists()) {
                val ins: FileInputStream = FileInputStream(localDebugFile)
                unzipInputStream(ins, debugDir) { isSuccess, errMsg ->
                    if (isSuccess) {
                        isLocalUnzip = true
                        toastMsg = "提示：正在使用Kuikly本地调试"
                        callback(true, "")
                    } else {
                        callback(false, "unzip failed")
                    }
                }
            } else {
                callback(false, localDebugFile.toString() + " not found")
            }

            // unzipInputStream calls back synchronously, so toastMsg already holds the success
            // text when posted; the warning text is shown both for a missing zip and for a failed
            // unzip.
            KMainTools.getInstance().post {
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: java.lang.Exception) {
            KTLog.e(TAG, e.localizedMessage)
            callback(false, e.message ?: "")
        }
    }

    private fun unzipInputStream(
        ins: InputStream,
        unzipDir: File,
        callback: (code: Boolean, errMsg: String) -> Unit,
    ) {
        // Copies the stream into a fixed temporary file, overwritten on each call, and unzips from
        // there; the copy is deleted after decompressing whatever the unzip result, and the
        // callback runs before this method returns.
        val suffix =  "tmp.zip"
        val tmpZipFile = File(tmpDir, "$suffix.tmp")

        // 创建文件路径
        KFileUtils.createFile(tmpZipFile.absolutePath)

        //复制文件
        val result = KFileUtils.copyStream(ins, FileOutputStream(tmpZipFile, false))
        if (result) {
            val isUnzipSuccess = KByteConvert.decompressZip(tmpZipFile, unzipDir)
            KFileUtils.deleteFile(tmpZipFile.absolutePath)
            if (isUnzipSuccess) {
                callback(true, "success")
            } else {
                callback(false, "unzip failed")
            }
        } else {
            KTLog.d(TAG, "unzipAssetsKuiklyBundle, 复制kuikly_dynamic.zip到SD卡时发生错误")
            callback(false, "copy zip failed")
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // doCallback
    private fun doCallback(dir: File?, pageName: String, callback: OnCallback, defCode: Int? = null) {
        // Builds both paths from dir: dir remote/ABC and page home give remote/ABC/home.apk and
        // remote/ABC/assets, and a null dir leaves both empty. The code is defCode when given,
        // otherwise 0 if the apk exists or -1.
        var apkPath = ""
        var assetsPath = ""
        var fileExist = false
        if (dir != null) {
            val file = File(dir, "$pageName.apk")
            fileExist = file.exists()
            apkPath = file.absolutePath
            assetsPath = "${dir.absolutePath}/assets"
        }
        val code = if (defCode != null) defCode else if (fileExist) 0 else -1
        // 1 表示强更准备下载阶段
        if(defCode == null || defCode != 1) {
            // 需要过滤强更准备阶段
            if (pageName != FAKE_PAGE) {
                //只有跳转页面才想埋点
                reportOpenPage(pageName, code, dir)
            }
        }
        // Reporting above is skipped for code 1, the force-download waiting stage, and for
        // FAKE_PAGE; the result itself is always posted through KMainTools.
        KMainTools.getInstance().post {
            callback.onResult(code, apkPath, assetsPath)
        }
    }

    /**
     * listFiles returns null for a non-directory, so a plain file counts as missing, and so does
     * an empty directory.
     */
    private fun isDirExists(dir: File?): Boolean {
        return dir != null && dir.exists() && dir.listFiles()?.isNotEmpty() == true
    }

    /**
     * Used only in reports. localDir maps to the assets md5 and any other dir to its folder name:
     * the upper-cased md5 for remote dirs, "debug" for debugDir. Without a current dir it falls
     * back to ICodeFetcher.getCurrentResourcePath, treating a blank path as assets.
     */
    private fun getCurrentMd5(): String {
        var ret: String
        if (currentWorkDir != null) {
            ret = if(currentWorkDir!!.absolutePath == localDir.absolutePath){
                TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5
            } else {
                currentWorkDir!!.name
            }

        } else {
            val prevPath = ICodeFetcher.getCurrentResourcePath(context)
            ret = if (prevPath.isNullOrBlank() || prevPath == localDir.absolutePath) {
                TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5
            } else {
                File(prevPath).name
            }
        }
        return ret
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 埋点
    private fun reportOpenPage(pageName: String, code: Int, dir: File?) {
        // Source field: "1" for the assets dir, "2" for any other dir such as a remote bundle, ""
        // for local debug. It is "3" whenever the code is non-zero or dir is null, and errMsg then
        // comes from getErrMsgByCode.
        var errMsg = ICodeFetcher.getErrMsgByCode(code)
        var codeDir: String ;
        if(code == 0 && dir != null){
            codeDir = when(dir.absolutePath){
                localDir.absolutePath -> "1"
                debugDir.absolutePath -> "" //local debug 不记录路径
                else -> "2"
            }
            errMsg = "success"
        } else {
            codeDir = "3"
        }
        KNotify.send(
            TMESKReportEvent(
                "OpenKuiklyPage",
                arrayOf(pageName, codeDir, errMsg, getCurrentMd5())
            )
        )
    }

    private fun reportBundleUpdate(code: String, msg: String) {
        // The update-mode field is "1" for forced updates and "0" otherwise; reportUpdateStart
        // sends the same flag.
        val upModel = if (config?.isForce == 1) "1" else "0"
        KNotify.send(
            TMESKReportEvent(
                "KuiklyUpdate",
                arrayOf(
                    code,
                    msg,
                    config?.md5 ?: "",
                    getCurrentMd5(),
                    downloadStartTime.toString(),
                    downloadEndTime.toString(),
                    unzipStartTime.toString(),
                    unzipEndTime.toString(),
                    upModel
                )
            )
        )
    }

    /**
     * Sends the target md5, the current md5 and the current time just before the download starts.
     */
    private fun reportUpdateStart() {
        val upModel = if (config?.isForce == 1) "1" else "0"
        KNotify.send(
            TMESKReportEvent(
                "KuiklyStartUpdate",
                arrayOf(
                    config?.md5 ?: "",
                    getCurrentMd5(),
                    System.currentTimeMillis().toString(),
                    upModel
                )
            )
        )
    }

    /**
     * An empty string is stored when dir is null; the event carries no data, so the new root is
     * kept only under kuikly_latest_root_dir.
     */
    private fun notifyWorkDirChanged(dir: File?) {
        val dirPath = dir?.absolutePath ?: ""
        KSPUtils.saveString(context, "kuikly_latest_root_dir", dirPath)
        KNotify.send(TMESKuiklyBundleUpdateEvent())
    }

    /**
     * Only clears the busy flag; a running load or download continues.
     */
    override fun onDestroy() {
        isRunning = false
    }

    private fun loadJsCodeDir(pageName: String, callback: OnCallback) {

    }

    private fun loadJvmCodeDir(pageName: String, callback: OnCallback) {

    }
}
