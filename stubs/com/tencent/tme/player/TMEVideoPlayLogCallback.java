// Stand-in for Tencent's TME player library (outside code): receives the player's log lines.
package com.tencent.tme.player;

public interface TMEVideoPlayLogCallback {
    void onLog(String tag, String msg);
}
