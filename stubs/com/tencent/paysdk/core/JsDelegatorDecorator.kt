// Stand-in for Tencent Video's auth SDK core (outside code): wraps a page's JS API delegate and
// times the H5 load: onH5Loading starts the clock; without a load finish within OVERTIME_MS the
// overtime callback and the delegate's lifecycle hear of it.
package com.tencent.paysdk.core

import android.os.Handler
import android.os.Looper
import com.tencent.paysdk.api.IVideoAuthJsApiDelegate
import com.tencent.paysdk.api.IWebViewLifecycle

class JsDelegatorDecorator(
    private val delegate: IVideoAuthJsApiDelegate,
    private val onLoadFinish: (() -> Unit)?,
    private val onClose: (() -> Unit)?,
    private val onLoadOvertime: (() -> Unit)?
) : IVideoAuthJsApiDelegate {
    private val handler = Handler(Looper.getMainLooper())
    private val overtime = Runnable {
        onLoadOvertime?.invoke()
        delegate.webViewLifecycle()?.onH5LoadOvertime()
    }

    fun onH5Loading() {
        delegate.webViewLifecycle()?.onH5Loading()
        handler.removeCallbacks(overtime)
        handler.postDelayed(overtime, OVERTIME_MS)
    }

    override fun setH5LayoutParams(width: Int, height: Int) = delegate.setH5LayoutParams(width, height)

    override fun closePage() {
        handler.removeCallbacks(overtime)
        onClose?.invoke()
        delegate.closePage()
    }

    override fun hideBackButton() = delegate.hideBackButton()

    override fun webViewLifecycle(): IWebViewLifecycle {
        val inner = delegate.webViewLifecycle()
        return object : IWebViewLifecycle {
            override fun onCreate() { inner?.onCreate() }
            override fun onReset() { inner?.onReset() }
            override fun onAttach() { inner?.onAttach() }
            override fun onDetach() { inner?.onDetach() }
            override fun onHide() { inner?.onHide() }
            override fun onShow() { inner?.onShow() }
            override fun onH5Loading() { inner?.onH5Loading() }
            override fun onH5LoadOvertime() { inner?.onH5LoadOvertime() }
            override fun onH5LoadFinish() {
                handler.removeCallbacks(overtime)
                onLoadFinish?.invoke()
                inner?.onH5LoadFinish()
            }
        }
    }

    companion object {
        const val OVERTIME_MS = 5000L
    }
}
