// Stand-in for Tencent's notch library (outside code).
package com.tencent.tme.notch.core;

public class NotchProperty {
    private boolean notch;
    private int notchHeight;

    public boolean isNotch() { return notch; }
    public void setNotch(boolean notch) { this.notch = notch; }
    public int getNotchHeight() { return notchHeight; }
    public void setNotchHeight(int notchHeight) { this.notchHeight = notchHeight; }
}
