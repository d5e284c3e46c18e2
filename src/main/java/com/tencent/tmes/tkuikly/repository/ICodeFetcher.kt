/*
 * Defines the contract CodeFetcherHelper drives: loadKuiklyCodeDir reports through OnCallback,
 * alongside a shared bundle config, a running flag and an optional HTTP downloader. Results use
 * the companion codes: 0 for success, 1 for pending (which the helper treats as not final) and
 * negatives for failures. getErrMsgByCode maps these codes to short messages. The key constants
 * name entries in key-value storage, and getCurrentResourcePath reads the latest root directory
 * from it.
 */
package com.tencent.tmes.tkuikly.repository

import android.content.Context
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.tmes.tkuikly.utils.KSPUtils
import com.tencent.tmes.tkuikly.utils.KTLog

abstract class ICodeFetcher {
    /**
     * Every assignment is logged. CodeFetcherHelper sets this after a successful, non-blank config
     * pull.
     */
    var config: KuiklyBundleCfg? = null
        set(value) {
            field = value
            KTLog.d(TAG, "setConfig: $field")
        }
    /**
     * Volatile, so a value written on one thread is seen when CodeFetcherHelper reads it to decide
     * whether to start the next queued task.
     */
    @Volatile
    var isRunning = false
    var httpDownloader: HttpDownloader? = null

    abstract fun loadKuiklyCodeDir(
        mode: KuiklyRenderCoreExecuteMode,
        pageName: String,
        callback: OnCallback
    )

    abstract fun onDestroy()

    interface OnCallback {
        fun onResult(resultCode: Int, apkLocalPath: String?, assetsPath: String?)
    }

    interface HttpDownloader {
        fun download(url: String?, callback: DownloadCallback?)
    }

    interface DownloadCallback {
        fun onResult(code: Int, msg: String?, taskInfo: DownloadTask?)
    }

    class DownloadTask {
        var taskState: String? = null
        var taskMd5: String? = null
        var taskFilePath: String? = null
    }

    companion object {
        const val TAG = "ICodeFetcher"
        //==== 结果 ====//
        const val RESULT_CODE_PENDING = 1 // 等待去下载
        const val RESULT_CODE_SUC = 0
        const val RESULT_CODE_NOT_FOUND = -1
        const val RESULT_CODE_CONFIG_INVALID = -2
        const val RESULT_CODE_DUPLICATE_UPDATE = -3
        const val RESULT_CODE_BACKGROUND_DOWNLOADING = -4
        const val RESULT_CODE_SAME_TO_ASSETS = -5
        const val RESULT_CODE_UNZIP_FAIL = -6
        const val RESULT_CODE_DOWNLOAD_FAIL = -7
        const val RESULT_CODE_CHECK_MD5_FAIL = -8

        //==== key in kv ====//
        const val KEY_PREVIOUS_REMOTE_PATH = "kuikly_previous_remote_path"
        const val KEY_ASSETS_MD5 = "kuikly_assets_md5"
        const val KEY_NEXT_PATH = "kuikly_next_path"
        const val KEY_LATEST_ROOT_DIR = "kuikly_latest_root_dir" // 当前加载路径

        /**
         * Codes without a branch fall through to "unknown". This includes
         * RESULT_CODE_BACKGROUND_DOWNLOADING (-4) and any value outside the listed constants.
         */
        fun getErrMsgByCode(code: Int): String {
            when (code) {
                RESULT_CODE_SUC -> return "success"
                RESULT_CODE_NOT_FOUND -> return "apk not found"
                RESULT_CODE_PENDING -> return "pending download"
                RESULT_CODE_DUPLICATE_UPDATE -> return "duplicate download"
                RESULT_CODE_SAME_TO_ASSETS -> return "same to assets"
                RESULT_CODE_CONFIG_INVALID -> return "invalid config"
                RESULT_CODE_UNZIP_FAIL -> return "unzip failed"
                RESULT_CODE_DOWNLOAD_FAIL -> return "download fail"
                RESULT_CODE_CHECK_MD5_FAIL -> return "md5Check failed"
            }
            return "unknown"
        }

        /**
         * Reads the stored latest root directory, with an empty string passed as the default
         * value.
         */
        fun getCurrentResourcePath(context: Context): String {
            return KSPUtils.getString(
                context,
                KEY_LATEST_ROOT_DIR,
                ""
            )
        }
    }
}
