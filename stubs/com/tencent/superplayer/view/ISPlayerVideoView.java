// Stand-in for Tencent's SuperPlayer SDK (outside code): the surface view the player draws into.
package com.tencent.superplayer.view;

public interface ISPlayerVideoView {
}
