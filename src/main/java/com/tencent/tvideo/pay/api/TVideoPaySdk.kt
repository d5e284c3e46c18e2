/*
 * Connects the host to AuthSDK: initSdk registers a lazily built IVideoAuthSDK implementation and
 * a pay-finish listener once, while later calls only replace the stored authInfo. The inner
 * IVideoAuthSdkImpl answers the SDK's queries by reading the shared authInfo field at call time,
 * so updates made after init are seen on the next query. Payment results flow from AuthSDK into
 * payFinishListener and on to TVideoPayJni. H5 report parameters reach TVideoPayJni through
 * authTaskProvider. openTVideoPayPage syncs cookies through the web view delegate before asking
 * AuthSDK to open the page.
 */
package com.tencent.tvideo.pay.api

import android.content.Context
import android.widget.Toast
import com.tencent.paysdk.AuthSDK
import com.tencent.paysdk.api.IAppInfo
import com.tencent.paysdk.api.IAuthTaskProvider
import com.tencent.paysdk.api.IDeviceInfo
import com.tencent.paysdk.api.IHostViewProvider
import com.tencent.paysdk.api.ITVKCommunicator
import com.tencent.paysdk.api.IUserInfoProvider
import com.tencent.paysdk.api.IVideoAuthHttpClientCreate
import com.tencent.paysdk.api.IVideoAuthSDK
import com.tencent.paysdk.api.IVideoAuthWebViewDelegate
import com.tencent.paysdk.api.VideoPayListener
import com.tencent.paysdk.log.IAuthSDKLogApi
import com.tencent.tvideo.pay.delegate.TVideoPayHostViewProvider
import com.tencent.tvideo.pay.delegate.TVideoPayLogImpl
import com.tencent.tvideo.pay.delegate.TVideoPayTVKCommunicator
import com.tencent.tvideo.pay.delegate.TVideoPayUserDeviceImpl
import com.tencent.tvideo.pay.delegate.TVideoPayWebViewDelegate
import com.tencent.tvideo.pay.util.RSAUtils
import com.tencent.zplan.superplayer.api.SPPlayerNativeInstance

/**
 * 支付的工具类
 */
object TVideoPaySdk {
    const val TAG = "TVideoPaySdk"

    /**
     * Set only after AuthSDK.init and listener registration have both run, and read on every
     * initSdk call to skip repeating them.
     */
    @Volatile
    private var hasInited = false

    internal val logImpl = TVideoPayLogImpl()

    /**
     * Built on first access, usually inside initSdk, though openTVideoPayPage or
     * authTaskProvider.openWebView also trigger it; both delegates share logImpl.
     */
    private val iVideoAuthSDK: IVideoAuthSdkImpl by lazy {
        val webViewDelegate = TVideoPayWebViewDelegate(logImpl)
        IVideoAuthSdkImpl(
            TVideoPayUserDeviceImpl(logImpl),
            webViewDelegate
        )
    }

    private val authTaskProvider = object : IAuthTaskProvider {
        override fun doH5Report(params: Map<String, Any>?) {
            logImpl.i(TAG, "doH5Report - $params")
            // Values that are not Strings become empty strings, e.g. {"a" to "x", "b" to 5}
            // becomes {"a" to "x", "b" to ""}.
            val p = HashMap<String, String>()
            params?.forEach { (k, v) ->
                p[k] = v as? String ?: ""
            }
            // With null or empty params the map stays empty, so no report is sent.
            if (p.isNotEmpty()) {
                TVideoPayJni.doH5Report(p)
            }
        }

        override fun openWebView(context: Context, url: String) {
            iVideoAuthSDK.openWebView(context, url)
        }

        override fun getHostViewProvider(): IHostViewProvider {
            // Each call builds a fresh provider rather than reusing one.
            return TVideoPayHostViewProvider()
        }

        override fun getTVKCommunicator(): ITVKCommunicator {
            return TVideoPayTVKCommunicator()
        }
    }

    private val payFinishListener = object : VideoPayListener {
        override fun onVideoPayFinish(
            errCode: Int,
            cid: String?,
            vid: String?,
            msg: String?,
            source: String?
        ) {
            logImpl.i(
                TAG,
                "onVideoPayFinish --- errCode= $errCode, cid= $cid, vid= $vid, msg= $msg, source= $source"
            )
            // Only errCode 0 notifies the player. Every code, failures included, still goes to
            // notifyPayResult, with a null msg or source sent as an empty string.
            if (errCode == 0) {
                SPPlayerNativeInstance.notifyVideoPaySuccess()
            }
            TVideoPayJni.notifyPayResult(errCode, msg ?: "", source ?: "")
        }
    }

    /**
     * Read by getAppInfo on each query; while null, the app id and platform come back as empty
     * strings.
     */
    var authInfo: TVideoPayAuthInfo? = null

    /**
     * A non-null authInfo is stored before the init check, so repeated calls still refresh it.
     * Passing null keeps the existing value, whereas updateAuthInfo(null) clears it.
     */
    fun initSdk(authInfo: TVideoPayAuthInfo?) {
        authInfo?.let {
            updateAuthInfo(authInfo)
        }
        if (hasInited) {
            logImpl.i(TAG, "initSdk hasInited")
            return
        }
        logImpl.i(TAG, "initSDK --- BEGIN")
        // Touching iVideoAuthSDK here builds the lazy instance; the listener is registered only
        // after AuthSDK.init.
        AuthSDK.init(iVideoAuthSDK)
        AuthSDK.addPayFinishListener(payFinishListener)
        logImpl.i(TAG, "initSDK --- END")
        hasInited = true
    }

    fun getCookies(): MutableList<String> {
        return AuthSDK.getCookies()
    }

    fun getAuthTaskProvider(): IAuthTaskProvider {
        return authTaskProvider
    }

    /**
     * Safe calls in the log line mean a null argument logs "null null null" and then clears the
     * stored info.
     */
    fun updateAuthInfo(authInfo: TVideoPayAuthInfo?) {
        logImpl.i(
            TAG,
            "updateAuthInfo - " + authInfo?.loginUserType + " " + authInfo?.vUserId + " " + authInfo?.nickName
        )
        this.authInfo = authInfo
    }

    fun openTVideoPayPage(url: String) {
        logImpl.i(TAG, "openTVideoPayPage $url")
        // The page opens inside the synCookies callback, so it loads only after the cookie sync;
        // the context is fetched when the callback runs.
        iVideoAuthSDK.webviewDelegater().synCookies {
            val nowContext = RSAUtils.getNowContext()
            AuthSDK.openWebView(nowContext, url)
        }
    }

    /**
     * One TVideoPayUserDeviceImpl serves as both the main user info and the device info.
     */
    private class IVideoAuthSdkImpl(
        private val userInfoImpl: TVideoPayUserDeviceImpl,
        private val webViewDelegate: TVideoPayWebViewDelegate
    ) : IVideoAuthSDK {
        override fun getAppInfo(): IAppInfo {
            // A new IAppInfo is returned per call, and its getters read authInfo each time they
            // are called.
            return object : IAppInfo {
                override fun getVideoAppId(): String {
                    return authInfo?.videoAppId ?: ""
                }

                override fun getPlayerPlatform(): String {
                    return authInfo?.playerPlatform ?: ""
                }
            }
        }

        override fun getMainUserInfo(): IUserInfoProvider = userInfoImpl
        override fun getDeviceInfo(): IDeviceInfo = userInfoImpl
        override fun isRelease(): Boolean {
            // Always reports a non-release build to the SDK.
            return false
        }

        override fun openWebView(context: Context, url: String) {
            webViewDelegate.openWebView(context, url)
        }

        override fun webviewDelegater(): IVideoAuthWebViewDelegate = webViewDelegate

        override fun implLog(): IAuthSDKLogApi = logImpl
        /**
         * Returns null as the HTTP client creator.
         */
        override fun implNet(): IVideoAuthHttpClientCreate? = null

        override fun getContext(): Context {
            return RSAUtils.getNowContext()
        }

        override fun toast(msg: String) {
            // Uses whatever context RSAUtils.getNowContext() returns at the moment of the toast.
            Toast.makeText(RSAUtils.getNowContext(), msg, Toast.LENGTH_SHORT).show()
        }

        override fun actionLogin(type: String) {
            userInfoImpl.actionLogin(type)
        }

        override fun refreshVideoTicket() {
            userInfoImpl.refreshVideoTicket()
        }
    }
}
