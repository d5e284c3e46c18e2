// Stand-in for Kuikly's render library (outside code): why a page failed to load or run.
package com.tencent.kuikly.core.render.android.exception

class ErrorReason(val message: String) {
    override fun toString(): String = "ErrorReason($message)"
}
