/*
 * Callbacks for an H5 page's life: create and reset, attach and detach, hide and show, and its
 * loading, timeout and finish.
 */
package com.tencent.paysdk.api

/**
 * H5 页面生命周期
 */
interface IWebViewLifecycle {
    fun onCreate()

    fun onReset()

    fun onAttach()

    fun onDetach()

    fun onHide()

    fun onShow()

    fun onH5Loading()

    fun onH5LoadOvertime()

    fun onH5LoadFinish()
}
