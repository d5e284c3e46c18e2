// Stand-in for Kuikly's render library (outside code): performance monitor kinds.
package com.tencent.kuikly.core.render.android.performace

enum class KRMonitorType
