// Stand-in for Kuikly's render library (outside code): the launch data handed to the page host (no timing is kept).
package com.tencent.kuikly.core.render.android.performace.launch

class KRLaunchData
