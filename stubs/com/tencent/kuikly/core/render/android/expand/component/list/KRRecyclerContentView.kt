// Stand-in for Kuikly's render library (outside code): the content view of a list and its insets.
package com.tencent.kuikly.core.render.android.expand.component.list

import android.content.Context
import android.widget.FrameLayout

open class KRRecyclerContentView(context: Context) : FrameLayout(context)

/**
 * Parsed from "top left bottom right animate" (dp, animate 1/0).
 */
class KRRecyclerContentViewContentInset(contentInsetString: String) {
    var top = 0f
    var left = 0f
    var animate = false

    init {
        val parts = contentInsetString.trim().split(" ").filter { it.isNotEmpty() }
        top = parts.getOrNull(0)?.toFloatOrNull() ?: 0f
        left = parts.getOrNull(1)?.toFloatOrNull() ?: 0f
        animate = parts.getOrNull(4) == "1"
    }
}
