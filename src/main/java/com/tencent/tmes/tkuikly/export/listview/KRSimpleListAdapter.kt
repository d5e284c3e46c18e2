/*
 * Adapts one KRRecyclerContentView as the single row of a list: each getView call returns the same
 * FrameLayout holder with the content view inside it.
 */
package com.tencent.tmes.tkuikly.export.listview

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import com.tencent.kuikly.core.render.android.expand.component.list.KRRecyclerContentView

/**
 * 只有一项的适配器：该项是承载页面内容视图的FrameLayout
 */
class KRSimpleListAdapter(private val contentView: KRRecyclerContentView) : BaseAdapter() {
    private var contentParent: FrameLayout? = null

    override fun getCount(): Int = 1

    override fun getItem(position: Int): Any = contentView

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The holder is created on first use from the parent's context and reused afterwards;
        // convertView is ignored.
        val holder = contentParent ?: FrameLayout(parent.context).also { contentParent = it }
        // A view can have only one parent, so the content view is detached from any other parent
        // before it is added.
        if (contentView.parent !== holder) {
            (contentView.parent as? ViewGroup)?.removeView(contentView)
            holder.addView(contentView)
        }
        return holder
    }
}
