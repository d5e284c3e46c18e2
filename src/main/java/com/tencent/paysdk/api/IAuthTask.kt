package com.tencent.paysdk.api

import com.tencent.paysdk.vipauth.ResultInfo
import com.tencent.paysdk.vipauth.requestdata.BaseRequestData
import com.tencent.paysdk.vipauth.responsedata.VideoPreAuthResponse

/**
 * 鉴权任务
 */
interface IAuthTask {
  /**
   * 类型
   */
  enum class AuthType {
    /**
     * 视频
     */
    TYPE_VOD,

    /**
     * 音频
     */
    TYPE_AUDIO
  }

  /**
   * 当前影片鉴权结果,请调用结果获取,不要自定义结果
   * @return 鉴权结果 @See {@link AuthResult}
   */
  fun getAuthResult(): Int

  /**
   * 设置toast显隐(默认显示)
   * @param visibility true表示显示
   */
  fun setToastVisibility(visibility: Boolean)

  /**
   * 鉴权视频
   */
  fun startVideoAuth(iVideoAuth: IVideoAuth)

  /**
   * webView返回操作
   */
  fun onPanelwebBack()

  /**
   * 设置页面类型
   */
  fun setAuthType(authType: AuthType)

  /**
   * 开始播放回调
   */
  fun startPlay()

  /**
   * 视频鉴权回调
   */
  interface IVideoAuth {
    /**
     * 鉴权成功回调
     *
     * @param result 回调结果
     */
    fun onSuccess(result: ResultInfo<BaseRequestData, VideoPreAuthResponse>)

    /**
     * 是否需要支付
     *
     * @param result 回调结果
     */
    fun onShouldPay(result: ResultInfo<BaseRequestData, VideoPreAuthResponse>)

    /**
     * 鉴权失败回调
     *
     * @param result 回调结果
     */
    fun onFailed(result: ResultInfo<BaseRequestData, VideoPreAuthResponse>)
  }

  /**
   * Result callbacks for startDefinitionAuth; every method is handed the definition key that was
   * checked.
   */
  interface IDefinitionSwitch {
    fun onSuccess(definitionKey: String)

    /**
     * Only the pay case also receives a url alongside the key.
     */
    fun shouldPay(definitionKey: String, url: String)

    fun onFailed(definitionKey: String)
  }

  /**
   * 特殊额外参数配置
   */
  fun setSourceParams(params: Map<String, String>)

  /**
   * tvk通讯
   */
  fun getTvkLifecycleObserver(): ITVKLifecycleObserver

  /**
   * 隐藏支付面板
   */
  fun hidePayPanel()

  /**
   * Takes a nullable path, unlike IAudioTipsHelper.setAudioTipsCachePath, so callers may pass null
   * here.
   */
  fun setAudioTipsCachePath(cachePath: String?)

  /**
   * Task-level counterpart of IAudioTipsHelper.stopAudioTips.
   */
  fun stopAudioTips()

  /**
   * 播放前设置清晰度
   */
  fun startDefinitionAuth(wantDefinitionKey: String, iDefinitionSwitch: IDefinitionSwitch)

  fun startTryPlay()
  fun finishTryPlay()

  fun clear()
}
