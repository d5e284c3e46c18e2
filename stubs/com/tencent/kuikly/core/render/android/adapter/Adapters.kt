// Stand-in for Kuikly's render library (outside code): the host adapters a page host registers.
package com.tencent.kuikly.core.render.android.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

interface IKRRouterAdapter

interface IKRThreadAdapter {
    fun executeOnSubThread(task: () -> Unit)
}

class HRImageLoadOption(
    val src: String,
    val requestWidth: Int,
    val requestHeight: Int,
    val scaleType: ImageView.ScaleType
) {
    fun isWebUrl(): Boolean = src.startsWith("http://") || src.startsWith("https://")

    fun isAssets(): Boolean = src.startsWith("assets://")

    fun isFile(): Boolean = src.startsWith("file://") || src.startsWith("/")
}

interface IKRImageAdapter {
    fun fetchDrawable(imageLoadOption: HRImageLoadOption, callback: (Drawable?) -> Unit)
}

interface IKRFontAdapter {
    fun getTypeface(fontFamily: String, result: (Typeface?) -> Unit)
}

interface IKRLogAdapter {
    fun getAsyncLogEnable(): Boolean

    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun e(tag: String, msg: String)
}

interface IKRUncaughtExceptionHandlerAdapter {
    fun uncaughtException(throwable: Throwable)
}

interface IAPNGViewAnimationListener {
    fun onAnimationEnd(apngView: IAPNGView)
}

interface IAPNGView {
    fun setKRProp(propKey: String, propValue: Any): Boolean = false

    fun setFilePath(filePath: String)

    fun asView(): View

    fun setRepeatCount(repeatCount: Int)

    fun playAnimation()

    fun stopAnimation()

    fun addAnimationListener(listener: IAPNGViewAnimationListener)

    fun removeAnimationListener(listener: IAPNGViewAnimationListener)
}

interface IKRAPNGViewAdapter {
    fun createAPNGView(context: Context): IAPNGView
}

object KuiklyRenderAdapterManager {
    var krRouterAdapter: IKRRouterAdapter? = null
    var krThreadAdapter: IKRThreadAdapter? = null
    var krImageAdapter: IKRImageAdapter? = null
    var krLogAdapter: IKRLogAdapter? = null
    var krUncaughtExceptionHandlerAdapter: IKRUncaughtExceptionHandlerAdapter? = null
    var krAPNGViewAdapter: IKRAPNGViewAdapter? = null
    var krFontAdapter: IKRFontAdapter? = null
}
