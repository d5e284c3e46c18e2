/*
 * Single-method callback, so Kotlin callers can pass a lambda.
 */
package com.tencent.paysdk.api

/**
 * cookie 同步完成回调
 */
fun interface ISynCookieCallback {
    fun onSynCookieFinish()
}
