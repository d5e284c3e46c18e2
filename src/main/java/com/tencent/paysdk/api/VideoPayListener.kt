/*
 * Reports how a payment ended; cid, vid, msg and source may each be null.
 */
package com.tencent.paysdk.api

/**
 * 支付结束回调, errCode 0 为支付成功
 */
interface VideoPayListener {
    fun onVideoPayFinish(errCode: Int, cid: String?, vid: String?, msg: String?, source: String?)
}
