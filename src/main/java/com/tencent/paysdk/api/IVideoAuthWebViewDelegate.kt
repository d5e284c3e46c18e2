package com.tencent.paysdk.api

import android.content.Context

/**
 * 内置webview相关的抽象接口
 */
interface IVideoAuthWebViewDelegate {

    /**
     * 创建IVideoAuthWebView实现
     */
    fun createWebView(context: Context): IVideoAuthWebView

    /**
     * 同步cookie 到外部whiteList中的顶级访问域名
     *
     * @param callback
     */
    fun synCookies(callback: ISynCookieCallback?)
}
