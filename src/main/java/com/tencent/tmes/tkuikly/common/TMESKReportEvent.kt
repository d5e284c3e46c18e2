package com.tencent.tmes.tkuikly.common

/**
 * 上报事件
 */
class TMESKReportEvent(val eventName: String, val params: Array<String>)
