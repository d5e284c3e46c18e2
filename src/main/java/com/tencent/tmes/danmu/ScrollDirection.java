package com.tencent.tmes.danmu;

/**
 * The way an item crosses the view: right to left or left to right.
 */
public enum ScrollDirection {
    R2L,
    L2R
}
