package com.tencent.paysdk.api

/**
 * Returned by ITVKCommunicator.enableManualLoadH5; registering an observer opts into manual H5
 * loading.
 */
interface IEnableManualLoadH5 {
  /**
   * 启用手动加载h5
   *
   * @param manualLoadH5Observer 监听
   */
  fun setManualLoadH5Observer(manualLoadH5Observer: IManualLoadH5Observer)
}
