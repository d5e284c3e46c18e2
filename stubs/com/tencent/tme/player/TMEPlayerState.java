// Stand-in for Tencent's TME player library (outside code): the states a player reports.
package com.tencent.tme.player;

public enum TMEPlayerState {
    Preparing,
    Prepared,
    Playing,
    UserPaused,
    Interrupt,
    Stopped,
    Complete,
    Error
}
