package com.tencent.paysdk.api

import com.tencent.paysdk.network.RequestWrapper
import java.io.IOException
import java.net.ProtocolException

/**
 * http网络请求接口
 * 可通过[IVideoAuthSDK].implNet设置自己的HttpClientCreate实现
 */
interface IVideoAuthRequest {
  /**
   * 单次网络请求的请求地址设置
   * @param url
   */
  @Throws(IOException::class)
  fun url(url: String): IVideoAuthRequest

  /**
   * 单次网络请求的请求方法设置
   * @param type
   */
  @Throws(ProtocolException::class)
  fun requestType(type: RequestWrapper.RequestType): IVideoAuthRequest

  /**
   * 单次网络请求设置post请求的类型和请求内容
   * @param mediaType
   * @param json
   */
  fun data(mediaType: String, json: String): IVideoAuthRequest

  /**
   * 单次网络请求添加cookie
   * @param cookieKey
   * @param cookie
   */
  fun cookie(cookieKey: String, cookie: String): IVideoAuthRequest

  /**
   * 单次网络请求添加refer
   * @param referKey
   * @param refer
   */
  fun refer(referKey: String, refer: String): IVideoAuthRequest

  /**
   * 单次网络请求添加http请求头
   * @param key
   * @param value
   */
  fun customHead(key: String, value: String): IVideoAuthRequest

  /**
   * 执行实际请求
   */
  @Throws(Exception::class)
  fun request(): String

  /**
   * 取消网络请求
   */
  fun cancel(): IVideoAuthRequest
}
