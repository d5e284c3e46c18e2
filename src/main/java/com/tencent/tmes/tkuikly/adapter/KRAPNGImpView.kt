/*
 * Adapts an injected APNG service to Kuikly's IAPNGView by acting as the ImageView the service
 * plays into. Path, repeat count, play, stop and detach calls are forwarded to the service with
 * this view as the target, and each forward does nothing when the service is null. The service's
 * end-of-animation callback is relayed to the single stored Kuikly listener.
 */
package com.tencent.tmes.tkuikly.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.tencent.kuikly.core.render.android.adapter.IAPNGView
import com.tencent.kuikly.core.render.android.adapter.IAPNGViewAnimationListener
import com.tencent.tmes.tkuikly.service.ITMESAPNGAnimationListener
import com.tencent.tmes.tkuikly.service.ITMESAPNGService

class KRAPNGImpView(context: Context, private var apngService: ITMESAPNGService?) :
    ImageView(context), IAPNGView {
    private var kuiklyApngListener: IAPNGViewAnimationListener? = null
    /**
     * Registered on the service only when playback starts; relays the end event with this view and
     * is dropped if no Kuikly listener was added.
     */
    private val listener: ITMESAPNGAnimationListener = object : ITMESAPNGAnimationListener {
        override fun onAnimationEnd() {
            kuiklyApngListener?.onAnimationEnd(this@KRAPNGImpView)
        }
    }

    override fun setKRProp(propKey: String, propValue: Any): Boolean {
        return super<IAPNGView>.setKRProp(propKey, propValue)
    }

    override fun setFilePath(filePath: String) {
        apngService?.setFilePath(filePath)
    }

    override fun asView(): View {
        return this
    }

    override fun setRepeatCount(repeatCount: Int) {
        apngService?.setRepeatCount(repeatCount)
    }

    override fun playAnimation() {
        apngService?.setListener(listener)
        apngService?.playAnimation(this)
    }

    override fun stopAnimation() {
        apngService?.stopAnimation(this)
    }

    override fun addAnimationListener(listener: IAPNGViewAnimationListener) {
        // Replaces any earlier listener, so only the most recent one receives end events.
        kuiklyApngListener = listener
    }

    override fun removeAnimationListener(listener: IAPNGViewAnimationListener) {
        //do nothing
    }

    override fun onDetachedFromWindow() {
        // The ImageView's own detach handling runs first, then the service is told this view has
        // left the window.
        super.onDetachedFromWindow()
        apngService?.onDetachedFromWindow(this)
    }

    companion object {
        const val TAG = "KRAPNGImpView"
    }
}
