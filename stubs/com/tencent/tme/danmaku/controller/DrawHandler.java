// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): the drawing callbacks.
package com.tencent.tme.danmaku.controller;

import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.tme.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
