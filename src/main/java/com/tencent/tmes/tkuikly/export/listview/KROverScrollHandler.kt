/*
 * Tracks a drag along the list axis and, once the list cannot scroll further in the drag
 * direction, moves the content view by translation instead, reporting each step to the callback.
 * onTouchEvent drives the drag, bounceWithContentInset settles the content after release or on
 * request, and setContentInsetWhenEndDrag picks where the next release settles. offset mirrors the
 * content translation and overScrolling marks an active over-drag.
 */
package com.tencent.tmes.tkuikly.export.listview

import android.view.MotionEvent
import android.view.View
import com.tencent.kuikly.core.render.android.css.ktx.toPxI
import com.tencent.kuikly.core.render.android.expand.component.list.KRRecyclerContentView
import com.tencent.kuikly.core.render.android.expand.component.list.KRRecyclerContentViewContentInset

/**
 * 列表到顶/到底后继续拖动时平移内容视图（回弹效果），松手后回到原位或停在指定的inset
 */
class KROverScrollHandler(
    private val recyclerView: View,
    private val contentView: KRRecyclerContentView,
    private val isVertical: Boolean,
    private val callback: OverScrollEventCallback
) {
    // 内容停在非原位（inset）时为true，此时列表滚动事件不再上报
    var forceOverScroll = false

    /**
     * Previous touch coordinate on the list axis; each MOVE derives its delta from it.
     */
    private var lastPos = 0f
    private var overScrolling = false
    /**
     * True when the over-drag began at the start edge, where offsets are positive; false at the
     * end edge, where they are negative.
     */
    private var overScrollStart = false
    private var offset = 0f
    /**
     * One-shot inset used by the next release and then cleared.
     */
    private var endDragInset: KRRecyclerContentViewContentInset? = null

    /**
     * Returns true only for an over-drag MOVE or the release that ends one; DOWN is never
     * consumed.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val pos = if (isVertical) event.y else event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastPos = pos
            MotionEvent.ACTION_MOVE -> {
                val delta = pos - lastPos
                lastPos = pos
                if (!overScrolling) {
                    // A positive delta pulls toward the start; canScroll(-1) false means the list
                    // is at its first edge. Vertically at the top, a 40 px downward move gives
                    // offset 20 and translationY 20.
                    val atStart = delta > 0 && !canScroll(-1)
                    val atEnd = delta < 0 && !canScroll(1)
                    if (!atStart && !atEnd) {
                        return false
                    }
                    overScrolling = true
                    overScrollStart = atStart
                    callback.onBeginDragOverScroll(offsetX(), offsetY(), overScrollStart, true)
                }
                // 越界拖动有一半的阻尼
                offset += delta / 2
                // Dragging back past the origin ends the over-drag: at the start edge, offset 10
                // and delta -30 give -5, which is clamped to 0 and left unconsumed so the list
                // scrolls again.
                if ((overScrollStart && offset <= 0) || (!overScrollStart && offset >= 0)) {
                    offset = 0f
                    overScrolling = false
                    applyOffset()
                    return false
                }
                applyOffset()
                callback.onOverScroll(offsetX(), offsetY(), overScrollStart, true)
                // Consumed so the list itself does not also scroll.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (overScrolling) {
                    overScrolling = false
                    callback.onEndDragOverScroll(offsetX(), offsetY(), overScrollStart, false)
                    // Applied even when no inset was set, using one built from an empty string.
                    bounceWithContentInset(endDragInset ?: KRRecyclerContentViewContentInset(""))
                    endDragInset = null
                    return true
                }
            }
        }
        return false
    }

    /**
     * 把内容移到inset处（dp，取负方向为偏移），inset为0时回到原位
     */
    fun bounceWithContentInset(contentInset: KRRecyclerContentViewContentInset) {
        // Inset values are converted to pixels with toPxI; a vertical list uses only top, a
        // horizontal one only left.
        val target = (if (isVertical) contentInset.top else contentInset.left).toPxI().toFloat()
        // A non-zero target keeps forceOverScroll set until a later bounce targets zero.
        forceOverScroll = target != 0f
        overScrollStart = target >= 0
        if (contentInset.animate) {
            val animator = contentView.animate()
            if (isVertical) animator.translationY(target) else animator.translationX(target)
            // offset is read back from the live translation each frame, so callbacks see animated
            // values and a later drag continues from there.
            animator.setUpdateListener {
                offset = if (isVertical) contentView.translationY else contentView.translationX
                callback.onOverScroll(offsetX(), offsetY(), overScrollStart, false)
            }.start()
        } else {
            offset = target
            applyOffset()
            callback.onOverScroll(offsetX(), offsetY(), overScrollStart, false)
        }
    }

    fun setContentInsetWhenEndDrag(contentInset: KRRecyclerContentViewContentInset) {
        endDragInset = contentInset
    }

    private fun canScroll(direction: Int): Boolean =
        if (isVertical) recyclerView.canScrollVertically(direction) else recyclerView.canScrollHorizontally(direction)

    private fun applyOffset() {
        if (isVertical) contentView.translationY = offset else contentView.translationX = offset
    }

    private fun offsetX(): Float = if (isVertical) 0f else offset

    private fun offsetY(): Float = if (isVertical) offset else 0f
}
