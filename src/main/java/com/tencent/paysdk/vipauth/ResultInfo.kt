/*
 * Mutable holder pairing a caller's pay item with a response; both start null.
 */
package com.tencent.paysdk.vipauth

class ResultInfo<PayItem, Response> {

    /**
     * 依赖方的payItem
     */
    var payItem: PayItem? = null

    var response: Response? = null
}
