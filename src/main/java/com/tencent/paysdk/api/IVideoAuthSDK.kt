package com.tencent.paysdk.api

import android.content.Context
import com.tencent.paysdk.log.IAuthSDKLogApi

/**
 * 整个鉴权SDK里面所有对外部依赖的接口类都通过implXXXX获取，如果需要使用自己的方案，请实现对应接口并覆盖此对象get
 * 实现这些接口之前请先参照内部对应的默认方案
 */

interface IVideoAuthSDK {

  /**
   * 外部环境上下文，在登录过程中会用到
   */
  fun getContext(): Context

  /**
   * 当前是否为release渠道
   */
  fun isRelease(): Boolean

  /**
   * 触发登录行为接口，需要登录的时候会触发
   */
  fun actionLogin(type: String)

  /**
   * 日志接口，外部如果支持Log 组件，可在此添加相关对接。sdk内部会通过IVideoAuthSDK.implLog获取此实现，外部可在moduleAuthImplLog注册自己的实现已完成全局替换
   * 可参照 [com.tencent.paysdk.log.LocalLog] 来编写自己的日志接口
   */
  fun implLog(): IAuthSDKLogApi

  /**
   * http网络请求接口 sdk内部会通过IVideoAuthSDK.implNet获取此实现，外部可在moduleAuthImplNet注册自己的实现已完成全局替换
   * 可参照 com.tencent.paysdk.net.HttpHelper.HttpClientCreateImpl 来编写自己的http的网络接口
   */
  fun implNet(): IVideoAuthHttpClientCreate?

  /**
   * 打开一个webview
   * @param context
   * @param url 要打开的url
   * @deprecated
   */
  @Deprecated(message = "", replaceWith = ReplaceWith("IAuthTaskProvider#openWebView"))
  fun openWebView(context: Context, url: String)

  /**
   * 需要使用tms获取qimei等信息，
   * @return  内部会通过IVideoAuthSDK.getDeviceInfo获取此实现，外部可在moduleAuthImplDeviceInfo注册自己的实现已完成全局替换
   */
  fun getDeviceInfo(): IDeviceInfo

  /**
   * 获取应用信息，appVersion,appId是必要的
   *@return  内部会通过IVideoAuthSDK.getAppInfo获取此实现，外部可在moduleAuthImplAppInfo注册自己的实现已完成全局替换
   * @see [com.tencent.paysdk.app.VideoAuthSDKAppInfo]
   */
  fun getAppInfo(): IAppInfo

  /**
   * 获取sdk中用到的用户信息
   *
   * userId必要,
   * NickName用于未登录时的用户ID显示，
   * 其他接口是用来获取不同的token(目前已知的是用在微信登录上),
   * 可根据自己的情况进行实现
   * @return   内部会通过IVideoAuthSDK.getMainUserInfo获取此实现，外部可在moduleAuthImplUserInfo注册自己的实现已完成全局替换
   */
  fun getMainUserInfo(): IUserInfoProvider

  /**
   * 刷新视频ticket(IAuthTask获取的结果都带有新的VideoTicket字段，此回调提供外部缓存视频鉴权中的VideoTicket)
   */
  fun refreshVideoTicket()

  /**
   * 弹出Toast
   */
  fun toast(msg: String)

  /**
   * 内置webview代理，外部可通过implWebviewDelegater 替换，使用自己的webview库
   */
  fun webviewDelegater(): IVideoAuthWebViewDelegate
}
