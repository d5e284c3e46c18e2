/*
 * Static helpers that subclasses use to read the current room vid, the screen mode and the network
 * type from shared globals.
 */
package com.tencent.tme.live.framework.report;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.tools.NetUtils;

public abstract class BaseReportInfo {
    /**
     * 当前直播间ID
     */
    protected static String getVid() {
        TVChannel.Room currentRoom = Globals.getCurrentRoom();
        // When there is no current room, the vid is an empty string, never null.
        return currentRoom != null ? currentRoom.vid : "";
    }

    /**
     * 当前屏幕模式，1->正常屏, 2->全屏
     */
    protected static String getScreenMode() {
        return Globals.isFullScreen ? "2" : "1";
    }

    /**
     * 当前网络类型
     */
    protected static String getNetWorkType() {
        return NetUtils.getReportNetworkType(Globals.getContext());
    }
}
