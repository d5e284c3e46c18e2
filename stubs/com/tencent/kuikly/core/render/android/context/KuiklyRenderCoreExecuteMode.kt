// Stand-in for Kuikly's render library (outside code): the ways a page's code can be run.
package com.tencent.kuikly.core.render.android.context

enum class KuiklyRenderCoreExecuteMode {
    DEX, JS, JVM
}
