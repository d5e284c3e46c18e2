// Stand-in for Kuikly's render library (outside code): view frame helpers and dp/px conversion.
package com.tencent.kuikly.core.render.android.css.ktx

import android.content.res.Resources
import android.graphics.Canvas
import android.view.View
import kotlin.math.roundToInt

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

// the stand-in draws no borders or shadows of its own
fun drawCommonDecoration(view: View, canvas: Canvas) {}

fun drawCommonForegroundDecoration(view: View, canvas: Canvas) {}

fun getFrameWidth(view: View): Int = view.width

fun getFrameHeight(view: View): Int = view.height

fun Float.toPxI(): Int = (this * density).roundToInt()

fun Float.toDpF(): Float = this / density

fun Int.toDpF(): Float = this / density
