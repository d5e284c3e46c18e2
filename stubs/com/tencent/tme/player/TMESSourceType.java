// Stand-in for Tencent's TME player library (outside code): the kind of source played.
package com.tencent.tme.player;

public enum TMESSourceType {
    LiveStream,
    OnlineVideo
}
