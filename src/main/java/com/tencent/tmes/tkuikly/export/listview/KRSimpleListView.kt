/*
 * Renders a Kuikly list on a plain Android ListView: the first child added becomes the list's
 * single adapter item when it is a KRRecyclerContentView, and an optional KROverScrollHandler adds
 * bounce beyond the edges. setProp registers event callbacks and switches scrolling, fling, bounce
 * and scroll bars, while call() applies content offsets and insets. Scroll state changes from the
 * platform listener and edge callbacks from the over-scroll handler both lead into the fire*
 * methods. Those methods build a shared map of offsets and sizes in dp and pass it to the Kuikly
 * callbacks. A content offset requested before the content is attached, or beyond its current
 * height, is kept as a string and retried in onLayout.
 */
package com.tencent.tmes.tkuikly.export.listview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ListView
import com.tencent.kuikly.core.render.android.css.ktx.drawCommonDecoration
import com.tencent.kuikly.core.render.android.css.ktx.drawCommonForegroundDecoration
import com.tencent.kuikly.core.render.android.css.ktx.getFrameHeight
import com.tencent.kuikly.core.render.android.css.ktx.getFrameWidth
import com.tencent.kuikly.core.render.android.css.ktx.toDpF
import com.tencent.kuikly.core.render.android.css.ktx.toPxI
import com.tencent.kuikly.core.render.android.expand.component.list.KRRecyclerContentView
import com.tencent.kuikly.core.render.android.expand.component.list.KRRecyclerContentViewContentInset
import com.tencent.kuikly.core.render.android.export.IKuiklyRenderViewExport
import com.tencent.kuikly.core.render.android.export.KuiklyRenderCallback

/**
 * 纯原生的SimpleListView
 */
class KRSimpleListView(context: Context, attributeSet: AttributeSet?) : ListView(context, attributeSet), IKuiklyRenderViewExport {

    companion object {
        const val VIEW_NAME = "KRSimpleListView"

        /**
         * Property keys accepted by setProp; the first five take a KuiklyRenderCallback, the last
         * four an Int where 1 means on.
         */
        private const val SCROLL = "scroll"
        private const val SCROLL_END = "scrollEnd"
        private const val DRAG_BEGIN = "dragBegin"
        private const val DRAG_END = "dragEnd"
        private const val WILL_DRAG_END = "willDragEnd"
        private const val SHOW_SCROLLER_INDICATOR = "showScrollerIndicator"
        private const val SCROLL_ENABLED = "scrollEnabled"
        private const val BOUNCES_ENABLE = "bouncesEnable"
        private const val FLING_ENABLE = "flingEnable"

        /**
         * Keys of the event map built by getCommonScrollParams; offsets and sizes are sent in dp.
         */
        private const val OFFSET_X = "offsetX"
        private const val OFFSET_Y = "offsetY"
        private const val CONTENT_WIDTH = "contentWidth"
        private const val CONTENT_HEIGHT = "contentHeight"
        private const val VIEW_WIDTH = "viewWidth"
        private const val VIEW_HEIGHT = "viewHeight"
        private const val IS_DRAGGING = "isDragging"

        /**
         * Method names handled by call(), each taking its parameters as a string.
         */
        private const val METHOD_CONTENT_OFFSET = "contentOffset"
        private const val METHOD_CONTENT_INSET = "contentInset"
        private const val METHOD_CONTENT_INSET_WHEN_END_DRAG = "contentInsetWhenEndDrag"

        /**
         * Divisor for fling velocity in fireWillDragEndEvent, so 3000 is sent as 3.0.
         */
        private const val MILLISECOND = 1000f
    }

    /**
     * Set once by addOnScrollListener; non-null means the listener is already installed.
     */
    private var scrollListener: OnScrollListener? = null

    private var scrollEventCallback: KuiklyRenderCallback? = null
    private var scrollEndEventCallback: KuiklyRenderCallback? = null
    private var dragBeginEventCallback: KuiklyRenderCallback? = null
    private var dragEndEventCallback: KuiklyRenderCallback? = null
    private var willEndDragEventCallback: KuiklyRenderCallback? = null

    /**
     * Created in setupAdapter only if bounces are enabled at that moment; it stays null otherwise,
     * so each use checks for null first.
     */
    private var overScrollHandler: KROverScrollHandler? = null

    /**
     * Y of the first child as seen by the last onScrollChanged, used to compute the movement
     * delta.
     */
    private var contentTop = 0f

    /**
     * Last AbsListView scroll state seen by the listener; the transition helpers compare it with
     * the new state.
     */
    private var preScrollState: Int = 0
    /**
     * Sent as isDragging in every event map; set by the scroll listener and by over-scroll
     * callbacks.
     */
    private var isDragging = false

    /**
     * The cast throws if the first child is absent or not a FrameLayout, so offset code checks
     * isContentViewAttached first.
     */
    private val contentParent: FrameLayout
        get() = getChildAt(0) as FrameLayout // 用于承载app的真实contentView
    private val contentView: View
        get() = contentParent.getChildAt(0) // app真实设置的contentView

    private var contentOffsetX: Float = 0f
    private var contentOffsetY: Float = 0f

    /**
     * Offset string waiting for attachment or enough content height; empty means nothing is
     * pending.
     */
    private var pendingSetContentOffsetStr: String = ""

    private var scrollEnabled = true
    private var flingEnabled = true

    private var bouncesEnable = true

    /**
     * True from a drag begin until willDragEnd has been sent, so fireEndDragEvent knows whether
     * fling already sent it.
     */
    private var needFireWillEndDragEvent: Boolean = true

    constructor(context: Context) : this(context, null)

    init {
        // The platform edge glow is turned off, dividers are removed and the item selector is made
        // transparent so rows show no press highlight.
        overScrollMode = OVER_SCROLL_NEVER
        dividerHeight = 0
        selector = ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Each recognised key returns true and an unknown key falls through to the interface default;
     * the value casts throw if a different type arrives.
     */
    override fun setProp(propKey: String, propValue: Any): Boolean {
        when (propKey) {
            SCROLL -> return observeScroll(propValue)
            SCROLL_END -> return observeScrollEnd(propValue)
            DRAG_BEGIN -> return observeDragBegin(propValue)
            DRAG_END -> return observeDragEnd(propValue)
            WILL_DRAG_END -> return observeWillEndDrag(propValue)

            SHOW_SCROLLER_INDICATOR -> return showScrollerIndicator(propValue)

            SCROLL_ENABLED -> return setScrollEnabled(propValue)
            BOUNCES_ENABLE -> return setBouncesEnable(propValue)
            FLING_ENABLE -> return setFlingEnable(propValue)
        }
        return super.setProp(propKey, propValue)
    }

    /**
     * Handled methods return Unit and ignore the callback; others go to the interface default.
     */
    override fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? {
        when (method) {
            METHOD_CONTENT_OFFSET -> {
                setContentOffset(params)
                return Unit
            }
            METHOD_CONTENT_INSET -> {
                contentInset(params)
                return Unit
            }
            METHOD_CONTENT_INSET_WHEN_END_DRAG -> {
                contentInsetWhenEndDrag(params)
                return Unit
            }
        }
        return super.call(method, params, callback)
    }

    override fun addView(child: View, index: Int) {
        // While no adapter is set, the child is not added as a view but handed to setupAdapter. A
        // child that is not a KRRecyclerContentView leaves the adapter null, so the next child is
        // tried the same way.
        if(adapter == null) {
            setupAdapter(child)
        } else {
            super.addView(child, index)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Applies a deferred offset once the content is attached after layout, then clears the
        // pending string.
        if (isContentViewAttached()) {
            if (pendingSetContentOffsetStr.isNotEmpty()) {
                setContentOffset(pendingSetContentOffsetStr)
                pendingSetContentOffsetStr = ""
            }
        }
    }

    /**
     * 绘制阶段
     */
    override fun draw(canvas: Canvas) {
        // Common decoration is drawn before the list content and the foreground decoration after
        // it, so one sits behind the rows and the other on top.
        drawCommonDecoration(this, canvas)
        super.draw(canvas)
        drawCommonForegroundDecoration(this, canvas)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With scrolling disabled the event is not consumed. Otherwise the over-scroll handler
        // sees it first, and ListView handles it only when the handler does not return true.
        if (!scrollEnabled) {
            return false
        }
        return if (overScrollHandler?.onTouchEvent(ev) != true) {
            super.onTouchEvent(ev)
        } else {
            true
        }
    }

    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        if (!scrollEnabled) {
            return false
        }
        return super.onInterceptHoverEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!scrollEnabled) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun fling(velocityY: Int) {
        // willDragEnd is sent with the fling velocity before the flingEnabled check, so it fires
        // even when the fling itself is dropped; X velocity is always 0 here.
        fireWillDragEndEvent(0, velocityY)
        if (!flingEnabled) {
            return
        }
        super.fling(velocityY)
    }

    private fun setupAdapter(contentView: View) {
        // Only a KRRecyclerContentView child is used. The handler callbacks turn its local edge
        // offsets into content offsets and forward drag begin, over-scroll and drag end, each
        // ignored while the list has no child.
        if (contentView is KRRecyclerContentView) {
            adapter = KRSimpleListAdapter(contentView)
            if (bouncesEnable) {
                overScrollHandler = KROverScrollHandler(
                    this,
                    contentView,
                    true,
                    object : OverScrollEventCallback {
                        override fun onBeginDragOverScroll(
                            offsetX: Float,
                            offsetY: Float,
                            overScrollStart: Boolean,
                            isDragging: Boolean
                        ) {
                            if (isContentViewAttached()) {
                                contentOffsetX = toOverScrollOffset(contentView, offsetX, overScrollStart, true)
                                contentOffsetY = toOverScrollOffset(contentView, offsetY, overScrollStart, true)
                                fireBeginDragEvent()
                            }
                        }

                        override fun onOverScroll(
                            offsetX: Float,
                            offsetY: Float,
                            overScrollStart: Boolean,
                            isDragging: Boolean
                        ) {
                            if (isContentViewAttached()) {
                                fireOverScrollEvent(offsetX, offsetY, overScrollStart, isDragging)
                            }
                        }

                        override fun onEndDragOverScroll(
                            offsetX: Float,
                            offsetY: Float,
                            overScrollStart: Boolean,
                            isDragging: Boolean
                        ) {
                            if (isContentViewAttached()) {
                                contentOffsetX = toOverScrollOffset(contentView, offsetX, overScrollStart, true)
                                contentOffsetY = toOverScrollOffset(contentView, offsetY, overScrollStart, true)
                                fireEndDragEvent()
                            }
                        }
                    })
            }
        }
    }

    /**
     * 将OverScroll的local偏移转换为全局偏移
     */
    private fun toOverScrollOffset(contentView: View, offset: Float, overScrollStart: Boolean, vertical: Boolean): Float {
        // At the start edge the offset is only negated. Otherwise the scrolled distance is added:
        // with top = -1200 and offset -40 the result is 1200 + 40 = 1240. The vertical flag picks
        // top or left.
        if (overScrollStart) {
            return -offset
        }
        return -(if(vertical) contentView.top else contentView.left) + -offset
    }

    /**
     * Attached means the list has a first child, the wrapper read by contentParent.
     */
    private fun isContentViewAttached() = getChildAt(0) != null

    private fun setContentOffset(value: String?) {
        // Expects "x y animate" in dp, e.g. "0 120 1" scrolls to 120 dp with animation; any third
        // token other than 1 means no animation. Too few or non-numeric tokens throw, and a null
        // value while attached does nothing.
        if (!isContentViewAttached()) {
            // contentView未挂载时先记下, 待布局后再设置
            pendingSetContentOffsetStr = value ?: ""
            return
        }
        if (value != null) {
            // format: offsetX offsetY animate
            // eg: "0 0 0"
            val segments = value.split(" ")
            val offsetX = segments[0].toFloat().toPxI()
            val offsetY = segments[1].toFloat().toPxI()
            val animation = segments[2] == "1"
            // Scrolls now only when the target lies inside the content's current height; otherwise
            // the string is kept for onLayout.
            if (offsetY < getFrameHeight(contentView)) {
                // 偏移小于contentView高度时, 执行滚动
                internalSetContentOffset(offsetX, offsetY, offsetX, offsetY, true, animation)
                pendingSetContentOffsetStr = ""
            } else {
                pendingSetContentOffsetStr = value
            }
        }
    }

    private fun internalSetContentOffset(originOffsetX: Int,
                                         originOffsetY: Int,
                                         offsetX: Int,
                                         offsetY: Int,
                                         vertical: Boolean,
                                         animation: Boolean) {
        // Negative targets are clamped to 0 for the list scroll, while the unclamped Y still goes
        // to the over-scroll step. The delta is target minus the current offset
        // -contentParent.top: with top = -300 and target 500 the list scrolls by 200. The only
        // caller passes vertical = true, so deltaX is 0.
        if (!isContentViewAttached()) {
            return
        }
        val x = if (offsetX < 0) 0 else offsetX
        val y = if (offsetY < 0) 0 else offsetY
        val deltaX = if (vertical) 0 else x - (-contentParent.left)
        val deltaY = if (vertical) y - (-contentParent.top) else 0
        // 滚动到目标偏移
        if (animation) {
            smoothScrollBy(deltaX, deltaY)
        } else {
            scrollBy(deltaX, deltaY)
        }
        // 超刷的偏移需要通过OverScrollHandler再设置一次
        setVerticalContentOffsetByOverScrollHandler(
            originOffsetY,
            getFrameHeight(this),
            getFrameHeight(contentParent),
            animation
        )
    }

    /**
     * 在需要的场景中, 使用OverScrollHandler的方法修改vertical方向contentView的位置
     */
    private fun setVerticalContentOffsetByOverScrollHandler(offsetY: Int, rvHeight: Int, contentHeight: Int, animation: Boolean) {
        // 处理&修正超刷偏移位置: 负偏移和内容不足一屏时的正偏移直接交给OverScrollHandler, 其余只取超出可滚动范围的部分
        var targetOffsetY: Int = offsetY
        // A negative offset such as -50 is kept as it is. An offset of 0 becomes -1 and nothing
        // happens. A positive offset is passed whole when the content is no taller than the list.
        // Otherwise only the part past the scroll range is kept: with list 800, content 2000 and
        // offset 1300 the result is 1300 + 800 - 2000 = 100, while offset 1000 gives -200 and so
        // -1.
        if (targetOffsetY >= 0 && (targetOffsetY <= 0 || contentHeight > rvHeight)) {
            if (targetOffsetY > 0) {
                val diff = offsetY + rvHeight - contentHeight
                if (diff >= 0) {
                    targetOffsetY = diff
                } else {
                    targetOffsetY = -1
                }
            } else {
                targetOffsetY = -1
            }
        }

        // -1 marks no over-scroll, so an incoming offset of exactly -1 also does nothing.
        if (targetOffsetY != -1) {
            setContentOffsetByOverScrollHandler(0, targetOffsetY, animation)
        }
    }

    /**
     * 在需要的场景中, 使用OverScrollHandler的方法修改contentView的位置
     */
    private fun setContentOffsetByOverScrollHandler(offsetX: Int, offsetY: Int, animation: Boolean) {
        // 仅设置偏移
        val contentInset = KRRecyclerContentViewContentInset("")
        // The inset is the offset negated, so an over-scroll of 100 becomes top = -100.
        contentInset.top = -offsetY.toFloat()
        contentInset.left = -offsetX.toFloat()
        contentInset.animate = animation

        // When animating, the bounce is posted to the message queue, so it starts after this call
        // returns and after the smoothScrollBy issued in internalSetContentOffset.
        if (animation) {
            postDelayed({
                overScrollHandler?.bounceWithContentInset(contentInset)
            }, 0)
        } else {
            overScrollHandler?.bounceWithContentInset(contentInset)
        }
    }

    private fun contentInsetWhenEndDrag(contentInset: String?) {
        // Hands the parsed inset to the handler for the end of a drag; it has no effect when
        // params are null or no handler exists.
        if (contentInset != null) {
            overScrollHandler?.setContentInsetWhenEndDrag(KRRecyclerContentViewContentInset(contentInset))
        }
    }

    private fun contentInset(contentInset: String?) {
        // Applies the parsed inset right away through the handler; it has no effect without a
        // handler.
        if (contentInset != null) {
            overScrollHandler?.bounceWithContentInset(KRRecyclerContentViewContentInset(contentInset))
        }
    }

    private fun observeScroll(propValue: Any): Boolean {
        // Each observe* call replaces the previous callback; all but observeWillEndDrag also make
        // sure the scroll listener is installed.
        scrollEventCallback = propValue as KuiklyRenderCallback
        addOnScrollListener()
        return true
    }

    private fun observeScrollEnd(propValue: Any): Boolean {
        scrollEndEventCallback = propValue as KuiklyRenderCallback
        addOnScrollListener()
        return true
    }

    private fun observeDragBegin(propValue: Any): Boolean {
        dragBeginEventCallback = propValue as KuiklyRenderCallback
        addOnScrollListener()
        return true
    }

    private fun observeDragEnd(propValue: Any): Boolean {
        dragEndEventCallback = propValue as KuiklyRenderCallback
        addOnScrollListener()
        return true
    }

    private fun observeWillEndDrag(propValue: Any): Boolean {
        // No listener is installed here, because willDragEnd is fired from fling and
        // fireEndDragEvent.
        willEndDragEventCallback = propValue as KuiklyRenderCallback
        return true
    }

    private fun showScrollerIndicator(propValue: Any): Boolean {
        // 1 shows both scroll bars and any other Int hides them.
        val show = (propValue as Int) == 1
        isHorizontalScrollBarEnabled = show
        isVerticalScrollBarEnabled = show
        return true
    }

    private fun setScrollEnabled(propValue: Any): Boolean {
        // Read by the touch, hover and intercept overrides, so it stops user scrolling but not
        // setContentOffset.
        val enable = (propValue as Int) == 1
        scrollEnabled = enable
        return true
    }

    private fun setBouncesEnable(propValue: Any): Boolean {
        // Only read in setupAdapter, so it must be set before the content child is added to take
        // effect.
        val enable = (propValue as Int) == 1
        bouncesEnable = enable
        return true
    }

    private fun setFlingEnable(propValue: Any): Boolean {
        val enable = (propValue as Int) == 1
        flingEnabled = enable
        return true
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Uses the first child's y rather than the passed positions and compares whole pixels, so
        // a sub-pixel move fires nothing but still updates contentTop.
        val baseView = getChildAt(0)
        if (baseView != null) {
            val curTop = baseView.y.toInt()
            val deltaY = contentTop.toInt() - curTop
            contentTop = baseView.y
            if (deltaY == 0) {
                return
            }

            // Scroll events are held back while the over-scroll handler forces over-scroll.
            if (if (overScrollHandler != null) !(overScrollHandler!!.forceOverScroll) else true) {
                fireScrollEvent()
            }
        }
    }

    private fun addOnScrollListener() {
        // The listener is installed at most once, however many observe* props arrive.
        if(scrollListener != null) {
            return
        }
        val onScrollListener = object : OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, newState: Int) {
                // While over-scroll is forced, state changes are dropped and preScrollState is
                // left as it was.
                if (overScrollHandler?.forceOverScroll == true) {
                    return
                }

                // preScrollState still holds the old state and is only updated at the end; a touch
                // scroll to idle change fires drag end and then scroll end in one call.
                if (isIdeaStateToDraggingState(newState) || isSettlingStateToDraggingState(newState)) {
                    isDragging = true
                    fireBeginDragEvent()
                }
                if (isDraggingStateToSettlingState(newState) || isDraggingStateToIdeaState(newState)) {
                    isDragging = false
                    fireEndDragEvent()
                }
                if (isEndState(newState)) {
                    fireEndScrollEvent()
                }
                preScrollState = newState
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // do nothing
            }
        }
        super.setOnScrollListener(onScrollListener)
        scrollListener = onScrollListener
    }

    /**
     * States follow AbsListView.OnScrollListener: 0 idle, 1 touch scroll, 2 fling.
     */
    private fun isIdeaStateToDraggingState(newState: Int) = preScrollState == 0 && newState == 1
    private fun isSettlingStateToDraggingState(newState: Int) = preScrollState == 2 && newState == 1
    private fun isDraggingStateToIdeaState(newState: Int) = preScrollState == 1 && newState == 0
    private fun isDraggingStateToSettlingState(newState: Int) = preScrollState == 1 && newState == 2
    private fun isEndState(newState: Int) = preScrollState != 0 && newState == 0

    private fun fireScrollEvent() {
        // The stored Y includes translationY, but the map sent comes from getCommonScrollParams,
        // which uses layout position only.
        scrollEventCallback?.let {
            val contentOffsetX = -contentParent.left.toFloat()
            val contentOffsetY = -contentParent.top.toFloat() - contentParent.translationY
            this.contentOffsetX = contentOffsetX
            this.contentOffsetY = contentOffsetY
            val params = getCommonScrollParams()
            it.invoke(params)
        }
    }

    private fun fireBeginDragEvent() {
        // Re-arms willDragEnd for the drag that starts now.
        needFireWillEndDragEvent = true
        dragBeginEventCallback?.let {
            val params = getCommonScrollParams()
            it.invoke(params)
        }
    }

    private fun fireEndDragEvent() {
        if(needFireWillEndDragEvent) {
            // 若是没有fling, 也要将willDragEnd和dragEnd一起触发
            fireWillDragEndEvent(0, 0)
        }
        dragEndEventCallback?.let {
            val params = getCommonScrollParams()
            it.invoke(params)
        }
    }

    private fun fireWillDragEndEvent(velocityX:Int, velocityY:Int) {
        // Clears the flag first, so fireEndDragEvent does not send willDragEnd a second time for
        // the same drag.
        needFireWillEndDragEvent = false
        willEndDragEventCallback?.let {
            val params = getCommonScrollParams()
            params["velocityX"] = velocityX / MILLISECOND
            params["velocityY"] = velocityY / MILLISECOND
            it.invoke(params)
        }
    }

    private fun fireOverScrollEvent(offsetX: Float, offsetY: Float, overScrollStart: Boolean, isDragging: Boolean) {
        // Replaces the map's offsets with the handler's, negated at the start edge and otherwise
        // added to the scrolled distance. isDragging is set before the map is built so the map
        // carries the handler's value.
        scrollEventCallback?.let {
            this.isDragging = isDragging
            val params = getCommonScrollParams()
            var longOffsetX = -offsetX
            if (!overScrollStart) {
                longOffsetX += -contentParent.left.toFloat()
            }
            var longOffsetY = -offsetY
            if (!overScrollStart) {
                longOffsetY += -contentParent.top.toFloat()
            }
            params[OFFSET_X] = longOffsetX.toDpF()
            params[OFFSET_Y] = longOffsetY.toDpF()

            contentOffsetX = longOffsetX
            contentOffsetY = longOffsetY
            it.invoke(params)
        }
    }

    private fun fireEndScrollEvent() {
        scrollEndEventCallback?.let {
            val params = getCommonScrollParams()
            it.invoke(params)
        }
    }

    private fun getCommonScrollParams(): MutableMap<String, Any> {
        // Offsets come from the wrapper's layout position and sizes from the inner content view
        // and this list, all in dp. The map is mutable so willDragEnd and over-scroll can add or
        // replace keys, and building it needs the wrapper to hold a child.
        val params = mutableMapOf<String, Any>()
        val contentOffsetX = -contentParent.left.toFloat()
        val contentOffsetY = -contentParent.top.toFloat()
        params[OFFSET_X] = contentOffsetX.toDpF()
        params[OFFSET_Y] = contentOffsetY.toDpF()

        params[CONTENT_WIDTH] = getFrameWidth(contentView).toDpF()
        params[CONTENT_HEIGHT] = getFrameHeight(contentView).toDpF()
        params[VIEW_WIDTH] = getFrameWidth(this).toDpF()
        params[VIEW_HEIGHT] = getFrameHeight(this).toDpF()
        params[IS_DRAGGING] = if (isDragging) 1 else 0

        return params
    }

}
