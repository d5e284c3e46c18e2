// Stand-in for ThumbPlayer's player factory (outside code): hands out the plain stand-in player.
package com.tencent.thumbplayer.api;

import android.content.Context;

public class TPPlayerFactory {
    public static ITPPlayer createTPPlayer(Context context) {
        return new TPStandInPlayer();
    }
}
