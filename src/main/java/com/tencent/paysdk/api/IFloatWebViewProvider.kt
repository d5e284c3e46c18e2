package com.tencent.paysdk.api

/**
 * 获取提供 FloatWebActivity
 */
interface IFloatWebViewProvider {
    /**
     * 打开webview的实现
     * @param params openwebview参数
     * @return 是否成功显示
     */
   fun openWebView(params: Map<String, Any>): Boolean
}
