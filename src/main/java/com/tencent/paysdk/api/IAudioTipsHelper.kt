package com.tencent.paysdk.api

/**
 * 播放语音提示 Helper
 */
interface IAudioTipsHelper {

  /**
   * 设置AudioTips的缓存路径，应用退出时调用@see {IAudioTipsHelper#clearCache}删除整个目录所有文件，可避免apk异常卸载导致残留大量无用文件
   * 可用日志搜索"AudioTips" 定位之
   * @param path 比如 $SDCARD/TencentVideo/audioTips
   */
  fun setAudioTipsCachePath(path: String)

  /**
   * 清理缓存目录内容，注意异步
   */
  fun clearCache()

  /**
   * 更新AudioTips的url，比如点击了一定会卡顿的清晰度，可更新语音提示, 注意异步
   */
  fun updateAudioTipsUrl(audioUrl: String)

  /**
   * 播放播放语音提示
   */
  fun playAudioTips()

  /**
   * 停止播放播放语音提示
   */
  fun stopAudioTips()

}
