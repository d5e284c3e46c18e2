// Stand-in for the TMES protocol builders (outside code; BuildConfig names it): the command
// numbers this stand-in and its server use.
package com.tencent.tmes.biz.pbstd;

import com.tencent.tmes.net.util.AbsCommandDef;

public class TMESCommandDef extends AbsCommandDef {
    public static final int CMD_LONG_CONN = 1;
    public static final int CMD_ROOM = 2;

    @Override
    public int getCmdLongConn() { return CMD_LONG_CONN; }

    @Override
    public int getSubCmdLongConnLogin() { return 1; }

    @Override
    public int getSubCmdLongConnLogout() { return 2; }

    @Override
    public int getSubCmdLongConnHello() { return 3; }

    @Override
    public int getCmdRoom() { return CMD_ROOM; }

    @Override
    public int getSubCmdRoomEnter() { return 1; }

    @Override
    public int getSubCmdRoomExit() { return 2; }

    @Override
    public int getSubCmdRoomHello() { return 3; }
}
