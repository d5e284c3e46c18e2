/*
 * Web-view delegate for the pay SDK. createWebView gives the SDK a TVideoPayWebView. synCookies
 * snapshots TVideoPaySdk's cookies into a field and then tells the callback it is done.
 * openWebView later writes that snapshot into the CookieManager for the target url before starting
 * the activity, so if synCookies has not run, an empty list is applied.
 */
package com.tencent.tvideo.pay.delegate

import android.content.Context
import android.webkit.CookieManager
import com.tencent.paysdk.api.ISynCookieCallback
import com.tencent.paysdk.api.IVideoAuthWebView
import com.tencent.paysdk.api.IVideoAuthWebViewDelegate
import com.tencent.tvideo.pay.api.TVideoPaySdk
import com.tencent.tvideo.pay.webview.TVideoPayWebView
import com.tencent.tvideo.pay.webview.TVideoPayWebViewActivity

/**
 * Pay pages run in TVideoPayWebView inside TVideoPayWebViewActivity. Cookies gathered by
 * synCookies are set for the page opened next.
 */
class TVideoPayWebViewDelegate(private val logImpl: TVideoPayLogImpl) : IVideoAuthWebViewDelegate {
    private val TAG = "TVideoPayWebViewDelegate"
    private var cookies: List<String> = emptyList()

    override fun createWebView(context: Context): IVideoAuthWebView {
        return TVideoPayWebView(context)
    }

    override fun synCookies(callback: ISynCookieCallback?) {
        cookies = TVideoPaySdk.getCookies()
        logImpl.i(TAG, "synCookies - ${cookies.size} cookies")
        callback?.onSynCookieFinish()
    }

    fun openWebView(context: Context, url: String) {
        val cookieManager = CookieManager.getInstance()
        cookies.forEach { cookieManager.setCookie(url, it) }
        // flush persists the cookies before the activity loads the page.
        cookieManager.flush()
        TVideoPayWebViewActivity.openWebPage(context, url)
    }
}
