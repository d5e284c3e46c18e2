/*
 * A WebView that also implements IVideoAuthWebView, so the auth SDK can drive it through that
 * interface while it handles page events itself. On construction it turns on JavaScript, file,
 * content and DOM storage, adds the app package name to the user agent, and installs a page client
 * and a chrome client. Each navigation passes through shouldOverrideUrlLoading into
 * handleJsBridge. There, bridge URLs go to the stored jsbridgeHandler and other non-http URLs go
 * to openScheme as a VIEW intent. Page loads copy the page title into an optional TextView, and
 * each finished load and each JS alert is passed to APMidasPayAPI.
 */
package com.tencent.tvideo.pay.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.tencent.midas.api.APMidasPayAPI
import com.tencent.paysdk.api.IVideoAuthWebView
import com.tencent.paysdk.jsbridge.api.ITVAJsbridgeHandler
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tvideo.pay.delegate.TVideoPayLogImpl

class TVideoPayWebView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : WebView(context, attributeSet), IVideoAuthWebView {

    private val TAG = "TVideoPayWebView"
    private val logImpl = TVideoPayLogImpl()
    /**
     * Set by the hosting screen through setContainerTitleTxt; while null, the title writes in the
     * page callbacks do nothing.
     */
    private var titleTxt: TextView? = null

    /**
     * While null, handleJsBridge never treats a URL as a bridge call, so only the custom-scheme
     * check applies.
     */
    private var jsbridgeHandler: ITVAJsbridgeHandler? = null

    /**
     * Runs once per instance, so the settings, user agent and both clients are in place before any
     * URL can be loaded.
     */
    init {
        logImpl.i(TAG, "new WebView - $this")
        initWebViewClient()
    }

    fun setContainerTitleTxt(titleTxt: TextView?) {
        this.titleTxt = titleTxt
    }

    private fun initWebViewClient() {
        val mWebSettings = this.settings
        mWebSettings.javaScriptEnabled = true
        mWebSettings.allowFileAccess = true
        mWebSettings.allowContentAccess = true
        mWebSettings.domStorageEnabled = true

        // Runs before any appendUserAgent call can happen, so the package name always comes before
        // an auth suffix, e.g. base "UA" becomes "UA com.app" and then "UA com.app AUTH".
        setUserAgent()

        this.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                logImpl.i(TAG, "onPageStarted - $url")
                // title is the WebView's current page title; it is written again in
                // onPageFinished.
                titleTxt?.text = title
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                logImpl.i(TAG, "onPageFinished - $url")
                titleTxt?.text = title
                // This runs after every finished load, not only the first; if the view's context
                // is not an Activity, the as? cast passes null.
                if (view != null) {
                    logImpl.i(TAG, "onPageFinished APMidasPayAPI.h5PayInitX5")
                    APMidasPayAPI.h5PayInitX5(view.context as? Activity, view)
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                logImpl.i(TAG, "onReceivedError - $failingUrl, $errorCode, $description")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                logImpl.i(TAG, "shouldOverrideUrlLoading - $url")
                // Returning true stops the WebView from loading the URL; otherwise the default
                // decision applies.
                return if ((url != null && handleJsBridge(url))) {
                    true
                } else super.shouldOverrideUrlLoading(view, url)
            }
        }

        this.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // A return of 0 from h5PayHookX5 means the alert is consumed: the result is
                // cancelled and no dialog is shown. A null view or any other return value falls
                // back to the default alert handling.
                if (view != null && APMidasPayAPI.h5PayHookX5(
                        view.context as? Activity,
                        view,
                        url,
                        message,
                        result
                    ) == 0
                ) {
                    logImpl.i(TAG, "onJsAlert APMidasPayAPI.h5PayHookX5")
                    result?.cancel()
                    return true
                }
                return super.onJsAlert(view, url, message, result)
            }
        }
    }


    private fun handleJsBridge(url: String): Boolean {
        // Comparing with true makes a null handler count as false.
        if (jsbridgeHandler?.isTvaJsbridge(url) == true) {
            val handleRet = jsbridgeHandler?.handleJsbridge(url)
            logImpl.i(TAG, "handleJsBridge, handleRet= $handleRet,  $url")
            // The result is true whatever handleRet says, so the WebView never navigates to a
            // bridge URL.
            return true
        } else if (!TextUtils.isEmpty(url) &&
            (!url.startsWith("http")) && (!url.startsWith("https"))) {	// 尝试openScheme
            logImpl.i(TAG, "handleJsBridge - customScheme")
            return openScheme(url)
        }
        return false
    }

    private fun setUserAgent() {
        val resultUA = settings.userAgentString + " " + context.packageName
        logImpl.i(TAG, "resultUA = $resultUA")
        settings.userAgentString = resultUA
    }

    /**
     * Each call appends again, so two calls with the same value repeat it; an empty value leaves
     * the user agent unchanged.
     */
    override fun appendUserAgent(videoAuthUA: String) {
        logImpl.i(TAG, "appendUserAgent - $videoAuthUA")
        if (!TextUtils.isEmpty(videoAuthUA)) {
            val resultUA = settings.userAgentString + " " + videoAuthUA
            logImpl.i(TAG, "appendUserAgent, resultUA = $resultUA")
            settings.userAgentString = resultUA
        }
    }

    /**
     * Only the url is forwarded, not the header map, and a null url is loaded as an empty string.
     */
    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
        logImpl.i(TAG, "loadUrl - $url, $additionalHttpHeaders")
        loadUrl(url ?: "")
    }

    override fun clear() {
        logImpl.i(TAG, "clear")
    }

    /**
     * Adapts the SDK's callback to the WebView's own callback type; if exeJs is null nothing runs
     * and the callback is never called.
     */
    override fun evaluateJavascript(
        exeJs: String?,
        callback: IVideoAuthWebView.ValueCallback<String>?
    ) {
        if (exeJs != null) {
            super.evaluateJavascript(exeJs,
                object : com.tencent.smtt.sdk.ValueCallback<String?> {
                    override fun onReceiveValue(p0: String?) {
                        callback?.onReceiveValue(p0);
                    }
            })
        }
    }

    override fun setBgTransparent() {
        logImpl.i(TAG, "setBgTransparent")
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun setJsbridgeHandler(jsbridgeHandler: ITVAJsbridgeHandler?) {
        this.jsbridgeHandler = jsbridgeHandler
    }

    override fun getJsbridgeHandler(): ITVAJsbridgeHandler? {
        return jsbridgeHandler
    }

    /**
     * Returns the web view itself; the activity adds this view to its container.
     */
    override fun getPracticalView(): View {
        return this
    }

    /**
     * 跳转URL Scheme
     * @param schemeUrl
     */
    private fun openScheme(schemeUrl: String): Boolean {
        logImpl.i(TAG, "openScheme url = $schemeUrl")
        return try {
            val uri: Uri = Uri.parse(schemeUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // CATEGORY_BROWSABLE limits matches to activities that declare they can be opened from
            // a link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing the component and the selector keeps the intent implicit, so the system
            // resolves it only by action, category and data.
            intent.component = null
            intent.selector = null
            // The context here need not be an Activity, and starting an activity from any other
            // context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url", schemeUrl)

            context.startActivity(intent)
            true
        } catch (e: Exception) {
            logImpl.e(TAG, "openScheme exception = $e")
            false
        }
    }
}
