/*
 * Lets the auth flow drive the host's player: it reads video and trial-play info; pauses, resumes
 * or starts preview; and unlocks or re-requests playback after authentication. enableManualLoadH5
 * may return null.
 */
package com.tencent.paysdk.api

import com.tencent.paysdk.data.TryPlayInfo
import com.tencent.paysdk.data.VideoInfo

interface ITVKCommunicator {
  /**
   * 播放器执行播放/继续
   */
  fun startPreview()

  /**
   * 播放器继续播放
   */
  fun resume()

  /**
   * 播放器暂停播放
   */
  fun pause()

  /**
   * 视频信息
   */
  fun getVideoInfo(): VideoInfo

  /**
   * 试看信息
   */
  fun getTryPlayInfo(): TryPlayInfo

  /**
   * 解锁并播放
   */
  fun unlockVideo()

  /**
   * 重新请求播放器
   * @param isContinue 是否支持seek(D32特型)
   */
  fun replayVideo(isContinue: Boolean)

  /**
   * 启用手动加载h5
   */
  fun enableManualLoadH5(): IEnableManualLoadH5?
}
