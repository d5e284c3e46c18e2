package com.tencent.tvideo.pay.util

import android.view.ViewGroup
import com.tencent.tvideo.pay.webview.TVideoPayWebView

object TVideoPayUtils {
    /**
     * Takes the web view out of its container and releases it.
     */
    fun destroyWebView(webView: TVideoPayWebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.setJsbridgeHandler(null)
        webView.destroy()
    }
}
