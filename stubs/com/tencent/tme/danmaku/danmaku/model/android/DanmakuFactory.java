// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): creates items of a type.
package com.tencent.tme.danmaku.danmaku.model.android;

import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
