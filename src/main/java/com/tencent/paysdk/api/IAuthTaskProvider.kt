package com.tencent.paysdk.api

import android.content.Context
import com.tencent.paysdk.dialog.DefaultFloatWebViewProvider

/**
 * 业务接口
 */
interface IAuthTaskProvider {
  /**
   * 通讯
   */
  fun getTVKCommunicator(): ITVKCommunicator

  /**
   * view 提供
   */
  fun getHostViewProvider(): IHostViewProvider

  /**
   * H5 report
   * 传入map key是function name, value里面是args
   * @param params 参数
   */
  fun doH5Report(params: Map<String, Any>?) {}
  /**
   * 打开Webview
   * @param context 上下文
   * @param url 要打开的url
   */
  fun openWebView(context: Context, url: String) {}

  /**
   * FloatWebView提供
   */
  fun getFloatWebViewProvider(context: Context): IFloatWebViewProvider = DefaultFloatWebViewProvider(context,this)
}
