/*
 * Finds the directory that holds the Kuikly DEX bundle for a page, hands the page's apk path and
 * assets path back to the caller, and fetches newer remote bundles in the background.
 * loadKuiklyCodeDir hops to a pool thread. The DEX path then tries these sources in order: a local
 * debug zip, the cached currentWorkDir, the assets bundle when config's md5 matches it, the remote
 * directory saved under "kuikly_next_path", and finally assets as a fallback. A background
 * download unzips into remoteDir/<MD5> but only records that path in SharedPreferences, so a new
 * bundle is picked up by a later load. currentWorkDir, isRemoteChecked and the KSPUtils keys are
 * shared by every step, and results reach the caller on the main thread.
 */
package com.tencent.tmes.tkuikly.repository

import android.content.Context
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

class TMESKCodeFetcherLegacy(private val context: Context) : ICodeFetcher() {

    companion object {
        const val TAG = "TMESKCodeFetcherLegacy"
    }
    /**
     * Once this holds a non-empty directory, tryMemoryCache answers every later load of this
     * instance from it, so a bundle downloaded meanwhile is not used by this instance.
     */
    private var currentWorkDir: File? = null
    /**
     * Set only when the target remote directory already exists or a download and unzip succeeded;
     * after a failure it stays false, so the next call that reaches checkRemoteUpdate tries again.
     */
    private var isRemoteChecked: Boolean = false
    private var debugDir: File = File(context.filesDir, "TMES/kuikly/debug/")
    private var localDir = File(context.filesDir, "TMES/kuikly/local/") //Assets内置资源释放后保存的目录
    private var remoteDir: File = File(context.filesDir, "TMES/kuikly/remote/") //远程zip包解压后保存的目录
    private var tmpDir = File(context.cacheDir, "TMES/kuikly/tmp/")
    /**
     * Zip read only in local debug mode; it lives in app-specific external storage, unlike the
     * other directories.
     */
    private val localDebugFile =
        File(context.getExternalFilesDir(null), "TMES/kuikly/debug/kuikly_dynamic.zip")
    private val assetsFileName = "TMES/kuikly/kuikly_dynamic.zip"

    /**
     * Read once in init from SharedPreferences and never changed afterwards.
     */
    private var isLocalDebug: Boolean = false
    /**
     * Makes the debug zip unzip at most once per instance; later debug loads reuse debugDir as it
     * is.
     */
    private var isLocalUnzip: Boolean = false
    /**
     * These four timestamps are sent in the KuiklyUpdate report; the unzip pair stays 0 if this
     * instance never reached the unzip step.
     */
    private var downloadStartTime: Long = 0L
    private var downloadEndTime: Long = 0L
    private var unzipStartTime: Long = 0L
    private var unzipEndTime: Long = 0L

    /**
     * If reading the preference throws, the exception is logged and debug mode stays off.
     */
    init {
        try {
            val sp =
                context.getSharedPreferences("demo_live_file", Context.MODE_MULTI_PROCESS)
            isLocalDebug = sp.getBoolean("kuikly_local_debug", false)
        } catch (e: Exception) {
            KTLog.e(TAG, e.localizedMessage)
        }
    }


    override fun loadKuiklyCodeDir(
        mode: KuiklyRenderCoreExecuteMode,
        pageName: String,
        callback: OnCallback,
    ) {
        // Runs on a pool thread; any mode other than DEX or JS takes the JVM branch.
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


    private fun loadJvmCodeDir(
        pageName: String,
        callback: OnCallback,
    ) {


    }

    private fun loadJsCodeDir(
        pageName: String,
        callback: OnCallback,
    ) {


    }

    /**
     * Synchronized so that overlapping loads on this instance cannot unzip into the same
     * directories or the shared temp file at once.
     */
    @Synchronized
    private fun loadDexCodeDir(
        pageName: String,
        callback: OnCallback,
    ) {

        KTLog.d(TAG, "fetchDexContextCode, start:  pageName:$pageName")

        //判断本地调试
        if (tryLocalDebug(pageName, callback)) {
            return
        }

        //使用内存中的目录
        if (tryMemoryCache(pageName, callback)) {
            return
        }

        //远程配置与Assets一致时使用Assets资源
        if (tryAssets(pageName, callback)) {
            return
        }

        //加载远程目录，失败则使用Assets资源
        if (!tryRemoteAndDeleteExpired(pageName, callback)) {
            // Reached when no saved remote path points at a non-empty directory; the assets bundle
            // is reused or unzipped as the fallback.
            forceAssets(pageName, callback)
        }

        // The caller has already been answered at this point, so the result of the update check is
        // only logged.
        checkRemoteUpdate { code, dir ->
            KTLog.d(
                TAG, "fetchDexContextCode, 检查远程更新done， code:$code, dir:${dir?.absolutePath}"
            )
        }

    }

    private fun tryMemoryCache(pageName: String, callback: OnCallback): Boolean {
        if (isDirExists(currentWorkDir)) {
            KTLog.d(
                TAG,
                "fetchDexContextCode, currentWorkDir已初始化，currentWorkDir：$currentWorkDir"
            )
            doCallback(currentWorkDir, pageName, callback)
            return true
        }
        return false
    }

    /**
     * "kuikly_next_path" is written by checkRemoteUpdate after an earlier successful download;
     * switching to it is also the moment the previous remote bundle may be deleted.
     */
    private fun tryRemoteAndDeleteExpired(pageName: String, callback: OnCallback): Boolean {

        val nextResourcePath = KSPUtils.getString(context, "kuikly_next_path")
        KTLog.d(TAG, "fetchDexContextCode, NEXT_PATH from sp:$nextResourcePath")
        if (!nextResourcePath.isNullOrBlank() && isDirExists(File(nextResourcePath))) {
            KTLog.d(TAG, "fetchDexContextCode, currentWorkDir:$nextResourcePath")
            currentWorkDir = File(nextResourcePath)
            notifyWorkDirChanged(currentWorkDir)
            doCallback(currentWorkDir, pageName, callback)
            deleteExpiredBundleIfNeeded()
            return true
        }

        return false
    }

    //远程配置的md5与Assets内置包一致，则直接使用Assets资源
    private fun tryAssets(pageName: String, callback: OnCallback): Boolean {

        // Case-insensitive compare; a null config or md5 gives false, so the code falls through to
        // the remote path.
        if (TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.equals(config?.md5, true)) {
            KTLog.d(TAG, "fetchDexContextCode, 无remote，使用Assets资源")
            forceAssets(pageName, callback)
            return true
        }

        return false
    }

    /**
     * If unzipping fails, currentWorkDir becomes null, doCallback reports code -1 with empty
     * paths, and "" is stored as the latest root dir.
     */
    private fun forceAssets(pageName: String, callback: OnCallback) {
        KTLog.d(TAG, "fetchDexContextCode, 使用Assets资源")
        unzipFromAssets { b, s ->
            currentWorkDir = if (b) localDir else null
            KTLog.d(TAG, "fetchDexContextCode, currentWorkDir:$currentWorkDir")
            notifyWorkDirChanged(currentWorkDir)
            doCallback(currentWorkDir, pageName, callback)
        }
    }

    /**
     * Clearing the three keys means that once debug mode is off, no stale remote path is used and
     * assets are unzipped again, because the recorded assets md5 no longer matches.
     */
    private fun tryLocalDebug(pageName: String, callback: OnCallback): Boolean {
        //kuikly本地调试
        if (isLocalDebug) {
            KTLog.d(TAG, "fetchDexContextCode, unzipFromLocalDebug ")
            unzipFromLocalDebug { b, s ->

                KSPUtils.saveString(context, "kuikly_previous_remote_path", "")
                KSPUtils.saveString(context, "kuikly_next_path", "")
                KSPUtils.saveString(context, "kuikly_assets_md5", "")

                val codeDir = if (b) debugDir else null
                // debugDir is announced whether or not unzipping succeeded; only the callback's
                // directory depends on the result.
                notifyWorkDirChanged(debugDir)
                doCallback(codeDir, pageName, callback)
            }
            return true
        }
        return false
    }


    /**
     * Only runs when the config asks for it; a missing stored path is passed on as "".
     */
    private fun deleteExpiredBundleIfNeeded() {

        val oldPath = KSPUtils.getString(context, "kuikly_previous_remote_path")
        KTLog.d(
            TAG, "deleteOutOfDateBundle, path: $oldPath autoDeleteOld=${config?.autoDeleteOld}"
        )

        if (config?.autoDeleteOld == true) {
            KFileUtils.deleteFile(oldPath ?: "")
            KSPUtils.saveString(context, "kuikly_previous_remote_path", "")
        }
    }


    //非阻塞的检查是否需要下载包
    private fun checkRemoteUpdate(callback: ((code: Int, dir: File?) -> Unit)? = null) {
        // Callback codes: -2 means invalid config, -3 means already checked, 0 means the target
        // already exists, and -1 means a download is about to start.
        if (config?.isValid != true) {
            KTLog.d(TAG, "checkRemoteUpdate 配置为空，直接跳过。config: ${config}")
            callback?.invoke(-2, null)
            return
        }

        // 远程更新只检查一次
        if (isRemoteChecked) {
            KTLog.d(TAG, "checkRemoteUpdate 非首次执行，直接跳过。")
            callback?.invoke(-3, null)
            return
        }
        // 计算remote目录
        val targetDir = File(remoteDir, config?.md5?.uppercase() ?: "")
        if (isDirExists(targetDir)) {
            isRemoteChecked = true
            KTLog.d(TAG, "checkRemoteUpdate 目录已存在 dir:$targetDir")
            callback?.invoke(0, targetDir)
            return
        } else {
            KTLog.d(TAG, "checkRemoteUpdate 目录不存在，即将开始静默下载")
            callback?.invoke(-1, targetDir)
        }

        //静默下载远程包
        downloadAndDecompressKuiklyBundle { code, workDir ->
            if (code == 0 && workDir != null) {
                KTLog.d(TAG, "checkRemoteUpdate 下载解压完成，下次进入电视台生效, dir:$workDir")
                isRemoteChecked = true
                // Only the path for the next load is saved; the current load keeps using
                // currentWorkDir.
                KSPUtils.saveString(context, "kuikly_next_path", workDir.absolutePath)
                // The assets directory is never recorded as previous, so
                // deleteExpiredBundleIfNeeded cannot remove it; a null currentWorkDir records "".
                if (localDir.absolutePath != currentWorkDir?.absolutePath) {
                    KSPUtils.saveString(
                        context,
                        "kuikly_previous_remote_path",
                        currentWorkDir?.absolutePath ?: ""
                    )
                }
            }
        }
    }


    /**
     * Callback codes: -2 means no url, -5 means the config equals the unzipped assets, 0 means
     * success with the directory, and -1 means a failed download, md5 check or unzip.
     */
    private fun downloadAndDecompressKuiklyBundle(callback: (code: Int, workDir: File?) -> Unit) {

        //kuikly bundle配置为空
        if (config?.url.isNullOrBlank()) {
            KTLog.d(TAG, "download 跳过,url为空，config=${config}")
            callback.invoke(-2, null)
            return
        }

        // 远程配置和assets里面的zip包md5一样，直接跳过
        val assetsMd5 = KSPUtils.getString(context, "kuikly_assets_md5")
        // Compared with the md5 recorded after the last successful assets unzip, not with the
        // constant.
        if (config?.md5?.equals(assetsMd5, true) == true) {
            KTLog.d(TAG, "download 跳过，远程配置与assets一致， config=${config}")
            callback.invoke(-5, null)
            return
        }

        KTLog.d(TAG, "download 开始下载，config=${config}")
        reportUpdateStart()
        downloadStartTime = System.currentTimeMillis()
        httpDownloader?.download(
            config?.url,
            object : DownloadCallback {
                override fun onResult(code: Int, msg: String?, taskInfo: DownloadTask?) {
                    downloadEndTime = System.currentTimeMillis()
                    // Case-insensitive; a null taskMd5 only matches when config md5 is null as
                    // well.
                    val md5Check = taskInfo?.taskMd5.equals(config?.md5, true)
                    // 下载成功
                    if (code == 0 && md5Check) {
                        unzipStartTime = System.currentTimeMillis()
                        val workDir = File(remoteDir, config?.md5?.uppercase() ?: "")
                        val unzip = KByteConvert.decompressZip(
                            File(taskInfo?.taskFilePath ?: ""), workDir
                        )
                        unzipEndTime = System.currentTimeMillis()
                        if (unzip) {
                            KTLog.d(
                                TAG,
                                "下载并解压成功：unzip from ${taskInfo?.taskFilePath} to ${workDir.absolutePath}"
                            )
                            callback.invoke(0, workDir)
                            // The report codes are "0" for success, "1" for download failure, "2"
                            // for md5 mismatch and "3" for unzip failure.
                            reportBundleUpdate("0", "update success")
                        } else {
                            KTLog.d(
                                TAG,
                                "下载成功，解压失败：unzip from ${taskInfo?.taskFilePath} to ${workDir.absolutePath}"
                            )
                            callback.invoke(-1, null)
                            reportBundleUpdate(
                                "3",
                                "unzip failed:" + KByteConvert.decompressZipErrorMsg
                            )
                        }
                    } else {
                        KTLog.d(
                            TAG,
                            "下载失败：code=$code, msg=$msg, md5check:$md5Check task=$taskInfo"
                        )
                        callback.invoke(-1, null)
                        // A download that succeeded but has the wrong md5 is reported separately
                        // from a failed transfer.
                        if (code == 0 && !md5Check) {
                            reportBundleUpdate("2", "md5Check failed")
                        } else {
                            reportBundleUpdate("1", msg ?: "download failed")
                        }
                    }
                }
            },
        )
    }


    /**
     * The md5 is saved only after a successful unzip, so an interrupted unzip leaves a mismatch
     * and the next call extracts again.
     */
    private fun unzipFromAssets(result: (success: Boolean, msg: String) -> Unit) {
        val assetsMd5 = KSPUtils.getString(context, "kuikly_assets_md5")

        if (TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.equals(assetsMd5, true) && isDirExists(localDir)
        ) {
            KTLog.d(
                TAG,
                "unzipFromAssets, assets资源与localDir一致，无需重复解压"
            )
            result.invoke(true, "")
            return
        }

        try {
            val assetsFileMd5 =
                TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5.uppercase(Locale.ROOT)

            KTLog.d(TAG, "unzipFromAssets, 解压第1步：计算MD5=$assetsFileMd5")
            // A missing asset throws here, and the catch below reports failure with the exception
            // message.
            val zipStream = context.assets.open(assetsFileName)
            unzipInputStream(zipStream, localDir) { success, msg ->
                if (success) {
                    KTLog.d(
                        TAG,
                        "unzipFromAssets, 解压第2步：解压成功，保存MD5：$assetsFileMd5"
                    )
                    KSPUtils.saveString(
                        context,
                        "kuikly_assets_md5",
                        assetsFileMd5
                    )
                }
                result.invoke(success, msg)
            }
        } catch (e: Exception) {
            KTLog.e(TAG, e.localizedMessage)
            result.invoke(false, e.message ?: "")
        }
    }

    /**
     * The toast text starts as the missing-zip warning and is changed inside the unzip callback,
     * which unzipInputStream invokes before returning, so a successful unzip shows the "in use"
     * text.
     */
    private fun unzipFromLocalDebug(result: (success: Boolean, msg: String) -> Unit) {
        if (isLocalUnzip) {
            result.invoke(true, "")
            return
        }
        try {
            var toastMsg = "警告：Kuikly本地调试，但是zip包不存在"
            if (localDebugFile.exists()) {
                val inputStream = FileInputStream(localDebugFile)
                unzipInputStream(inputStream, debugDir) { success, msg ->
                    if (success) {
                        isLocalUnzip = true
                        toastMsg = "提示：正在使用Kuikly本地调试"
                        result.invoke(true, "")
                    } else {
                        result.invoke(false, "unzip failed")
                    }
                }
            } else {
                result.invoke(false, "$localDebugFile not found")
            }
            KMainTools.getInstance().post {
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            KTLog.e(TAG, e.localizedMessage)
            result.invoke(false, e.message ?: "")
        }
    }

    /**
     * The zip is first copied to a fixed temp file in tmpDir, then extracted into targetDir, then
     * the copy is deleted; because the file name is fixed, callers need the serialization given by
     * loadDexCodeDir.
     */
    private fun unzipInputStream(
        zipStream: InputStream,
        targetDir: File,
        result: (success: Boolean, msg: String) -> Unit,
    ) {
        val tmpPath = "tmp.zip" + ".tmp"
        val targetFile = File(tmpDir, tmpPath)
        KFileUtils.createFile(targetFile.absolutePath)
        val copySuccess = KFileUtils.copyStream(zipStream, FileOutputStream(targetFile, false))
        if (copySuccess) {
            val unzip = KByteConvert.decompressZip(targetFile, targetDir)
            KFileUtils.deleteFile(targetFile.absolutePath)
            if (unzip) {
                result.invoke(true, "success")
            } else {
                result.invoke(false, "unzip failed")
            }
        } else {
            KTLog.d(
                TAG,
                "unzipAssetsKuiklyBundle, 复制kuikly_dynamic.zip到SD卡时发生错误"
            )
            result.invoke(false, "copy zip failed")
        }
    }


    /**
     * Code is 0 only when <pageName>.apk exists in dir. For example, dir /x/AB12 and page "home"
     * give /x/AB12/home.apk and /x/AB12/assets; a null dir gives -1 and empty strings. The result
     * is posted to the main thread.
     */
    private fun doCallback(dir: File?, pageName: String, callback: OnCallback) {

        var code = -1
        var tdsRenderRootPath = ""
        var tdsRenderAssertsPath = ""
        dir?.let {
            val apkFile = File(it, "$pageName.apk")
            code = if (apkFile.exists()) 0 else -1
            tdsRenderRootPath = apkFile.absolutePath
            tdsRenderAssertsPath = it.absolutePath + "/assets"
        }
        reportOpenPage(pageName, code, dir)
        KMainTools.getInstance().post {
            callback.onResult(code, tdsRenderRootPath, tdsRenderAssertsPath)
        }
    }


    /**
     * True only for an existing path that lists at least one entry; a plain file lists as null and
     * gives false.
     */
    private fun isDirExists(dir: File?): Boolean {
        return dir?.exists() == true && !dir.listFiles().isNullOrEmpty()
    }

    /**
     * localDir maps to the assets md5 and a remote directory maps to its name, the uppercased md5.
     * With no current directory, the stored resource path's name is used, falling back to the
     * assets md5.
     */
    private fun getCurrentMd5(): String {
        return currentWorkDir?.let { cur ->
            if (cur.absolutePath == localDir.absolutePath) {
                TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5
            } else {
                cur.name
            }
        } ?: run {
            val res = ICodeFetcher.getCurrentResourcePath(context)
            if (res.isNullOrBlank()) {
                //没获取到资源，默认是assets
                TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5
            } else {
                File(res).name
            }
        }
    }

    private fun reportOpenPage(pageName: String, code: Int, dir: File?) {
        var qualityType: String
        val msg: String
        val versionMd5: String = getCurrentMd5()
        msg = if (code == 0) {
            // The quality type is "1" for the assets bundle, empty for debug and "2" for any other
            // directory, which here means a remote one; "3" marks failure with a message looked up
            // by code.
            qualityType = when (dir?.absolutePath) {
                localDir.absolutePath -> {
                    "1"
                }

                debugDir.absolutePath -> {
                    ""
                }

                else -> {
                    "2"
                }
            }
            "success"
        } else {
            qualityType = "3"
            ICodeFetcher.getErrMsgByCode(code)
        }
        KNotify.send(
            TMESKReportEvent(
                "OpenKuiklyPage", arrayOf(pageName, qualityType, msg, versionMd5)
            )
        )
    }


    /**
     * The fields are the outcome code, message, target md5, running md5, download start and end,
     * and unzip start and end.
     */
    private fun reportBundleUpdate(code: String, msg: String) {
        KNotify.send(
            TMESKReportEvent(
                "KuiklyUpdate", arrayOf(
                    code,
                    msg,
                    config?.md5 ?: "",
                    getCurrentMd5(),
                    downloadStartTime.toString(),
                    downloadEndTime.toString(),
                    unzipStartTime.toString(),
                    unzipEndTime.toString(),
                    "0"
                )
            )
        )
    }

    private fun reportUpdateStart() {
        KNotify.send(
            TMESKReportEvent(
                "KuiklyStartUpdate", arrayOf(
                    config?.md5 ?: "",
                    getCurrentMd5(),
                    System.currentTimeMillis().toString(),
                    "0"
                )
            )
        )
    }


    /**
     * Persists the active root, "" when none, and broadcasts a bundle update event so listeners
     * can read it.
     */
    private fun notifyWorkDirChanged(cur: File?) {
        val path = cur?.absolutePath ?: ""
        KSPUtils.saveString(context, "kuikly_latest_root_dir", path)
        KNotify.send(TMESKuiklyBundleUpdateEvent())
    }

    override fun onDestroy() {

    }

}
