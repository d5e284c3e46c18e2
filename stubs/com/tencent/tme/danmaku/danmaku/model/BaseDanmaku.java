// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): one danmaku item and its drawing fields.
package com.tencent.tme.danmaku.danmaku.model;

import android.graphics.Bitmap;

public class BaseDanmaku {
    public final int type;
    public boolean isLive;
    public Duration duration;
    public CharSequence text;
    public long time;
    public boolean isBitmap;
    public Bitmap mBitmap;
    public int alpha;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public int backgroundType;
    public String color_bg;
    public int int_color_bg;
    public int borderColor;
    public int leftPadding;
    public int rightPadding;
    public int topBottomPadding;
    public int priority;
    public float paintWidth;
    public float paintHeight;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
