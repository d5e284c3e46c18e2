/*
 * The host supplies the view containers for the pay panel, the pay button and the toast, each
 * paired with an optional JS API delegate; only the toast container may be null.
 */
package com.tencent.paysdk.api

import android.view.ViewGroup

interface IHostViewProvider {
  //获取面板支付视图容器
  fun getPayPanelContainer(): ViewGroup
  //获取面板支付jssdk delegate
  fun getPayPanelJsDelegate(): IVideoAuthJsApiDelegate?
  //获取支付按钮支付视图容器
  fun getPayButtonContainer(): ViewGroup
  //获取支付按钮支付jssdk delegate
  fun getPayButtonJsDelegate(): IVideoAuthJsApiDelegate?
  //获取toast视图容器
  fun getToastContainer(): ViewGroup?
  //获取toast支付jssdk delegate
  fun getToastJsDelegate(): IVideoAuthJsApiDelegate?
}
