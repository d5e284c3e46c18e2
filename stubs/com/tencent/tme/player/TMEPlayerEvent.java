// Stand-in for Tencent's TME player library (outside code): the events a player reports.
package com.tencent.tme.player;

public enum TMEPlayerEvent {
    Unkown,
    BufferingStart,
    BufferingEnd,
    HttpRequest,
    GetStreamInfoEnd,
    FirstFrameRendered,
    SwitchDefinitionEnd,
    ReachHLSAdTag,
    OneLoopComplete,
    RefreshPlayerEnd,
    DownloadProgressUpdate,
    DownloadError,
    SeekingEnd
}
