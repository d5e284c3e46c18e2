// Stand-in for Kuikly's render library (outside code): the performance data handed to the page host (no figures are kept).
package com.tencent.kuikly.core.render.android.performace

class KRPerformanceData
