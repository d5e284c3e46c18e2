// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): a set of items.
package com.tencent.tme.danmaku.danmaku.model.android;

import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;

import java.util.ArrayList;

public class Danmakus extends ArrayList<BaseDanmaku> {
}
