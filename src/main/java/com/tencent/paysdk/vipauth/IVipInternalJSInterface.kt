/*
 * Implementers supply a session id, two Long timestamps and a pay-view info string.
 */
package com.tencent.paysdk.vipauth

interface IVipInternalJSInterface {

    fun sessionId(): String

    fun h5CreatedTime(): Long

    fun tryPlayEndTime(): Long

    val payviewInfo: String
}
