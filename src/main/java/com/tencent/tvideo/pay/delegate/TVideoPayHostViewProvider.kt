/*
 * Supplies AuthSDK with host containers and page delegates that do nothing with the page. Each
 * container getter creates a new, empty FrameLayout on the context from RSAUtils.getNowContext(),
 * and none is attached to a view hierarchy here. All three JS delegate getters return the same
 * no-op delegate.
 */
package com.tencent.tvideo.pay.delegate

import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.paysdk.api.IHostViewProvider
import com.tencent.paysdk.api.IVideoAuthJsApiDelegate
import com.tencent.paysdk.api.IWebViewLifecycle
import com.tencent.tvideo.pay.util.RSAUtils

class TVideoPayHostViewProvider : IHostViewProvider {

    /**
     * Shared by the button, panel and toast delegates; it ignores lifecycle events, layout sizes
     * and close requests.
     */
    private val defaultJsApiDelegate = object : IVideoAuthJsApiDelegate {
        override fun webViewLifecycle(): IWebViewLifecycle {
            // Builds a new no-op lifecycle object on every call.
            return object : IWebViewLifecycle {
                override fun onHide() {}
                override fun onReset() {}
                override fun onShow() {}
                override fun onAttach() {}
                override fun onCreate() {}
                override fun onDetach() {}
                override fun onH5Loading() {}
                override fun onH5LoadFinish() {}
                override fun onH5LoadOvertime() {}
            }
        }

        override fun hideBackButton() {}
        override fun setH5LayoutParams(width: Int, height: Int) {}
        override fun closePage() {}
    }

    /**
     * Two calls return two different views, so anything added to one container is absent from the
     * next.
     */
    override fun getPayButtonContainer(): ViewGroup {
        return FrameLayout(RSAUtils.getNowContext())
    }

    override fun getToastContainer(): ViewGroup {
        return FrameLayout(RSAUtils.getNowContext())
    }

    override fun getPayPanelContainer(): ViewGroup {
        return FrameLayout(RSAUtils.getNowContext())
    }

    override fun getPayButtonJsDelegate(): IVideoAuthJsApiDelegate {
        return defaultJsApiDelegate
    }

    override fun getPayPanelJsDelegate(): IVideoAuthJsApiDelegate {
        return defaultJsApiDelegate
    }

    override fun getToastJsDelegate(): IVideoAuthJsApiDelegate {
        return defaultJsApiDelegate
    }
}
