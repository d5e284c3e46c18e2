// Stand-in for Kuikly's render library (outside code): performance data handed to the page host.
package com.tencent.kuikly.core.render.android.performace

class KRPerformanceData(val pageName: String)
