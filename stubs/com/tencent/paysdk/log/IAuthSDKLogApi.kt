// Stand-in for Tencent Video's auth SDK log interface (outside code).
package com.tencent.paysdk.log

interface IAuthSDKLogApi {
    fun i(tag: String?, msg: String?)

    fun d(tag: String?, msg: String?)

    fun e(tag: String?, msg: String?)

    fun v(tag: String?, msg: String?)

    fun w(tag: String?, msg: String?)
}
