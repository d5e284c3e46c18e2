package com.tencent.paysdk.api

/**
 * 针对jsapi的代理处理
 */
interface IVideoAuthJsApiDelegate {

    /**
     * 设置layoutParams
     *
     * @param width
     * @param height
     */
    fun setH5LayoutParams(width: Int, height: Int)

    /**
     * 隐藏页面
     */
    fun closePage()

    /**
     * 返回键隐藏
     */
    fun hideBackButton()

    /**
     * 其他生命周期回调
     */
    fun webViewLifecycle(): IWebViewLifecycle?
}
