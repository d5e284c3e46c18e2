/*
 * Reporting sub-module: takes a play result code and play-start and player-creation timestamps in
 * milliseconds.
 */
package com.tencent.tme.live.player.playerview.report;

import com.tencent.tme.live.player.playerview.submodule.ISubModule;

public interface IVideoReport extends ISubModule {
    void monitorPlayResult(int result);

    void updatePlayStartTimestamp(long currentTimeMillis);

    void updatePlayerCreateTimestamp(long currentTimeMillis);
}
