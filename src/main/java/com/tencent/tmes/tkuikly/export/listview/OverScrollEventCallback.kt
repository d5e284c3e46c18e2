/*
 * Receives over-drag start, progress and end from KROverScrollHandler; isDragging is true while a
 * finger moves and false at release and during inset bounces.
 */
package com.tencent.tmes.tkuikly.export.listview

/**
 * 列表越界拖动的回调，offset为内容相对原位的偏移（px）
 */
interface OverScrollEventCallback {
    fun onBeginDragOverScroll(offsetX: Float, offsetY: Float, overScrollStart: Boolean, isDragging: Boolean)

    fun onOverScroll(offsetX: Float, offsetY: Float, overScrollStart: Boolean, isDragging: Boolean)

    fun onEndDragOverScroll(offsetX: Float, offsetY: Float, overScrollStart: Boolean, isDragging: Boolean)
}
