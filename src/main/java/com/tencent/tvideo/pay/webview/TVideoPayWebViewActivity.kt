/*
 * A full-screen activity that shows one URL, passed as the "url" extra, in a web view created by
 * AuthSDK. openWebPage builds the intent. onCreate then reads the extra, inflates the layout,
 * builds the view and loads, in that order, because loadUrl needs both url and webView set.
 * initView attaches a TVAJsbridgeHandler whose delegate can close the activity and exposes
 * webViewLifecycle. If no web view was created or the url is missing or empty, the activity
 * finishes at once. On destroy, a TVideoPayWebView is handed to TVideoPayUtils.destroyWebView.
 */
package com.tencent.tvideo.pay.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.nfsonline.R
import com.tencent.paysdk.AuthSDK
import com.tencent.paysdk.api.IVideoAuthJsApiDelegate
import com.tencent.paysdk.api.IVideoAuthWebView
import com.tencent.paysdk.api.IWebViewLifecycle
import com.tencent.paysdk.jsbridge.TVAJsbridgeHandler
import com.tencent.tvideo.pay.api.TVideoPaySdk
import com.tencent.tvideo.pay.delegate.TVideoPayLogImpl
import com.tencent.tvideo.pay.util.TVideoPayUtils

class TVideoPayWebViewActivity : Activity(){

    companion object {
        const val TAG = "TVideoPayWebViewActivity"
        const val EXTRA_URL = "url"

        /**
         * Any failure to start the activity is logged and swallowed, so the caller gets no signal.
         */
        fun openWebPage(context: Context, url: String) {
            try {
                val intent = Intent(context, TVideoPayWebViewActivity::class.java)
                intent.putExtra(EXTRA_URL, url)
                // A non-Activity context needs NEW_TASK to start an activity; an Activity context
                // keeps the page in the caller's task.
                if (context !is Activity) {	// Application Context
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                TVideoPayLogImpl().e(TAG, "openWebPage exception $e")
            }
        }
    }

    private var titleBarContainer: View? = null
    private var closePageView: View? = null
    private var titleTxt: TextView? = null
    private var bottomBarContainer: View? = null
    /**
     * Held as the interface; the title hookup and the destroy step apply only when it is a
     * TVideoPayWebView.
     */
    private var webView: IVideoAuthWebView? = null
    /**
     * Stays null if the intent has no "url" extra, which makes loadUrl finish the activity.
     */
    private var url: String? = null
    private val logImpl = TVideoPayLogImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the view is built so that url is known when loadUrl checks it.
        intent?.let{
            handleIntentData(it)
        }
        logImpl.i(TAG, "onCreate - $url")
        setContentView(R.layout.tvideo_pay_webview)
        initView()
        loadUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        logImpl.i(TAG, "onDestroy - $url")
        (webView as? TVideoPayWebView)?.apply {
            TVideoPayUtils.destroyWebView(this)
        }
    }

    private fun initView() {
        titleBarContainer = findViewById(R.id.titlebar)
        titleTxt = findViewById(R.id.webTitle)
        bottomBarContainer = findViewById(R.id.toolbar)
        closePageView = findViewById(R.id.return_app)
        closePageView?.setOnClickListener {
            logImpl.e(TAG, "closePageView clicked")
            finish()
        }
        val webViewContainer = findViewById<FrameLayout>(R.id.webview_framelayout)
        // If the layout has no such container, webView stays null, and loadUrl later finishes the
        // activity.
        if(webViewContainer != null) {
            // createWebView may return null, which also leaves webView null.
            webView = AuthSDK.createWebView(this)?.apply {
                // 设置H5处理jsbridge
                setJsbridgeHandler(TVAJsbridgeHandler(this@TVideoPayWebViewActivity,
                    this,
                    TVideoPaySdk.getAuthTaskProvider(),
                    null,
                    object : IVideoAuthJsApiDelegate {
                        // Called through the bridge delegate; it ends this activity.
                        override fun closePage() {
                            logImpl.i(TAG, "videoAuthJsApiDelegate# closePage")
                            finish()
                        }

                        override fun hideBackButton() {
                            logImpl.i(TAG, "videoAuthJsApiDelegate# hideBackButton")
                        }

                        override fun setH5LayoutParams(width: Int, height: Int) {
                            logImpl.i(TAG, "videoAuthJsApiDelegate# setH5LayoutParams")
                        }

                        // Returns the property declared below; it is set while the activity is
                        // constructed, so it is ready before onCreate runs.
                        override fun webViewLifecycle(): IWebViewLifecycle {
                            return webViewLifecycle
                        }
                    }))
                // The web view fills the container in both directions.
                webViewContainer.addView(practicalView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
        }
    }

    private fun handleIntentData(intent: Intent) {
        url = intent.getStringExtra(EXTRA_URL)
    }

    private fun loadUrl() {
        // For example, an intent with url "" passes the null check but fails isEmpty, so the
        // activity finishes without loading anything.
        if (webView == null || url == null || TextUtils.isEmpty(url)) {
            logImpl.e(TAG, "data invalid")
            finish()
            return
        }
        (webView as? TVideoPayWebView)?.run {
            setContainerTitleTxt(titleTxt)
        }
        // No extra headers are passed, and url is non-null here after the check above.
        webView?.loadUrl(url, null)
    }


    /**
     * Built when the activity is constructed and handed to the bridge through the delegate's
     * webViewLifecycle(); each callback only writes a log line.
     */
    private val webViewLifecycle = object : IWebViewLifecycle {
        override fun onShow() {
            logImpl.i(TAG, "webViewLifecycle# onShow")
        }

        override fun onHide() {
            logImpl.i(TAG, "webViewLifecycle# onHide")
        }

        override fun onReset() {
            logImpl.i(TAG, "webViewLifecycle# onReset")
        }

        override fun onAttach() {
            logImpl.i(TAG, "webViewLifecycle# onAttach")
        }

        override fun onDetach() {
            logImpl.i(TAG, "webViewLifecycle# onDetach")
        }

        override fun onCreate() {
            logImpl.i(TAG, "webViewLifecycle# onCreate")
        }

        override fun onH5Loading() {
            logImpl.i(TAG, "webViewLifecycle# onH5Loading")
        }

        override fun onH5LoadFinish() {
            logImpl.i(TAG, "webViewLifecycle# onH5LoadFinish")
        }

        override fun onH5LoadOvertime() {
            logImpl.i(TAG, "webViewLifecycle# onH5LoadOvertime")
        }
    }
}
