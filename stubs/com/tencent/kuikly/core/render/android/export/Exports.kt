// Stand-in for Kuikly's render library (outside code): modules and native views that pages call.
package com.tencent.kuikly.core.render.android.export

typealias KuiklyRenderCallback = (Any?) -> Unit

open class KuiklyRenderBaseModule {
    open fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? = null
}

interface IKuiklyRenderViewExport {
    fun setProp(propKey: String, propValue: Any): Boolean = false

    fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? = null
}
