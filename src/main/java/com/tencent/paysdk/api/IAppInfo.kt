package com.tencent.paysdk.api

/**
 * 应用信息
 */
interface IAppInfo {
    /**
     * 视频登录appid
     */
    fun getVideoAppId(): String

    /**
     * 播放平台号
     */
    fun getPlayerPlatform(): String
}
