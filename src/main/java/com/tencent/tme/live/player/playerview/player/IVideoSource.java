/*
 * Supplies the room to play; a null room makes doPlay fail.
 */
package com.tencent.tme.live.player.playerview.player;

import com.tencent.tme.live.framework.model.TVChannel;

public interface IVideoSource {
   TVChannel.Room getRoom();
}
