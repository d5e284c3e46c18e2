// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): the view's clock.
package com.tencent.tme.danmaku.danmaku.model;

public class DanmakuTimer {
}
