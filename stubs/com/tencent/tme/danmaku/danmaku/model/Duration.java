// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): how long an item stays on screen.
package com.tencent.tme.danmaku.danmaku.model;

public class Duration {
    public long value;

    public Duration(long value) {
        this.value = value;
    }
}
