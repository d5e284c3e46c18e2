package com.tencent.paysdk.api

/**
 * 播放器生命周期监听
 */
interface ITVKLifecycleObserver
