// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): draws an item into its cache.
package com.tencent.tme.danmaku.danmaku.model.android;

import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
