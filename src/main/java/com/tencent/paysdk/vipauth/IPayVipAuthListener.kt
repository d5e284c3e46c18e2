/*
 * Receives one of three pay-state query outcomes: call failed, user confirmed VIP, or user must
 * pay, each with a ResultInfo.
 */
package com.tencent.paysdk.vipauth

interface IPayVipAuthListener<PayItem, Response> {
    // 调询问接口出错
    fun onCheckPayStateFail(resultInfo: ResultInfo<PayItem, Response>)

    // 调用询问接口，拿到数据，确定用户都vip
    fun onCheckPayStateSuc(resultInfo: ResultInfo<PayItem, Response>)

    // 调用询问接口，拿到数据，确定用户都非VIP
    fun onCheckPayStateShouldPay(resultInfo: ResultInfo<PayItem, Response>)

}
