package com.tencent.paysdk.api

/**
 * 手动加载H5回调
 */
interface IManualLoadH5Observer {
    /**
     * 加载H5
     */
    fun loadH5()
}
