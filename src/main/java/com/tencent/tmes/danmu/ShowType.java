package com.tencent.tmes.danmu;

/**
 * Which tracks a DanmuView uses: the top lines, the bottom lines or all of them.
 */
public enum ShowType {
    TOP,
    BOTTOM,
    FULL
}
