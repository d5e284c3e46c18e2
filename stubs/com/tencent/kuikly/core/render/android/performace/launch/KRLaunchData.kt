// Stand-in for Kuikly's render library (outside code): launch timing handed to the page host.
package com.tencent.kuikly.core.render.android.performace.launch

class KRLaunchData(val pageName: String, val loadTimeMs: Long)
