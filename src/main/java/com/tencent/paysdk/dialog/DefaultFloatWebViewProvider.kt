/*
 * Opens a URL in a web view created by the SDK and hosts it in a transparent full-screen dialog.
 * Back-button, close and lifecycle requests go to the dialog opened last. openWebView builds the
 * chain in order: it creates the web view and wraps the dialog in a decorator. A JS bridge handler
 * is then given the auth task provider and that decorator, and finally the page is loaded and
 * shown. The dialog field is the only state shared between methods. Until openWebView succeeds,
 * the other methods do nothing or return a no-op lifecycle.
 */
package com.tencent.paysdk.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.tencent.paysdk.AuthSDK
import com.tencent.paysdk.R
import com.tencent.paysdk.api.IAuthTaskProvider
import com.tencent.paysdk.api.IFloatWebViewProvider
import com.tencent.paysdk.api.IVideoAuthJsApiDelegate
import com.tencent.paysdk.api.IWebViewLifecycle
import com.tencent.paysdk.core.JsDelegatorDecorator
import com.tencent.paysdk.jsbridge.TVAJsbridgeHandler
import com.tencent.paysdk.log.VipAuthSDKLog

class DefaultFloatWebViewProvider(private val context: Context, provider: IAuthTaskProvider) : IFloatWebViewProvider, IVideoAuthJsApiDelegate {
    private val TAG = "DefaultFloatWebViewProv"

    /**
     * Set only when openWebView succeeds with an Activity context, and each later successful call
     * replaces it.
     */
    private var dialog: FullScreenDialog? = null
    private var mAuthTaskProvider: IAuthTaskProvider = provider

    override fun openWebView(params: Map<String, Any>): Boolean {
        // A missing key gives null, and a value that is not a String throws here. Null and "" both
        // make the method return false.
        val url = params["url"] as String?
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val tencentWebView = AuthSDK.createWebView(context)
        if (tencentWebView == null) {
            VipAuthSDKLog.e(TAG, "Cannot open web view for WebView not created.")
            return false
        }
        // The dialog needs an Activity. Any other context logs and returns false, even though a
        // web view has already been created.
        val activity = context
        if (activity is Activity) {
            val fullScreenDialog = FullScreenDialog(activity, R.style.TransparentDialogTheme, tencentWebView)
            dialog = fullScreenDialog
            // Only the load-overtime callback is hooked: it reveals the close button
            val lifecycle = JsDelegatorDecorator(fullScreenDialog as IVideoAuthJsApiDelegate, null, null, { fullScreenDialog.loadOverTime() })
            val tvJsbridgeHandler = TVAJsbridgeHandler(activity, tencentWebView, mAuthTaskProvider, null, lifecycle)
            tencentWebView.setJsbridgeHandler(tvJsbridgeHandler)
            tencentWebView.setBgTransparent()
            tencentWebView.loadUrl(url!!, null)
            // The page is loaded and marked as loading before the dialog is shown. The bridge
            // handler is told the page appeared only after show().
            lifecycle.onH5Loading()
            fullScreenDialog.show()
            tvJsbridgeHandler.onPageAppear()
            return true
        }
        VipAuthSDKLog.e(TAG, "getContext() not activity")
        return false
    }

    override fun hideBackButton() {
        dialog?.hideBackButton()
    }

    override fun closePage() {
        dialog?.closePage()
    }

    override fun setH5LayoutParams(width: Int, height: Int) {

    }

    /**
     * Before any successful openWebView this returns a lifecycle whose callbacks all do nothing.
     */
    override fun webViewLifecycle(): IWebViewLifecycle {
        dialog?.let {
            return it.webViewLifecycle()
        }
        return object : IWebViewLifecycle {
            override fun onCreate() {}
            override fun onReset() {}
            override fun onDetach() {}
            override fun onAttach() {}
            override fun onHide() {}
            override fun onShow() {}
            override fun onH5Loading() {}
            override fun onH5LoadOvertime() {}
            override fun onH5LoadFinish() {}
        }
    }
}
