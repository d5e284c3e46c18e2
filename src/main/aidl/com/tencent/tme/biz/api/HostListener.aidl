package com.tencent.tme.biz.api;

// The game process's listener: the SDK process sends it its messages for the game.
interface HostListener {
    void onMessage(String event, String json);
}
