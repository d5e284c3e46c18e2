// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): yields the items a view starts with.
package com.tencent.tme.danmaku.danmaku.parser;

import com.tencent.tme.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    protected abstract Danmakus parse();

    public Danmakus getDanmakus() {
        return parse();
    }
}
