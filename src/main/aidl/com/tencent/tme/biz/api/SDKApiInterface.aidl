package com.tencent.tme.biz.api;

import com.tencent.tme.biz.api.HostListener;

// The SDK process's command interface, bound by the game process.
interface SDKApiInterface {
    int sendCommand(String event, String params);
    void registerListener(HostListener listener);
    void unRegisterListener();
}
