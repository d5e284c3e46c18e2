/*
 * Abstract source of command and sub-command numbers for the long connection (login, logout,
 * hello) and for rooms (enter, exit, hello), reached through one static instance.
 */
package com.tencent.tmes.net.util;

/**
 * Command numbers of the long connection; the implementation is chosen at start
 * (ComponentInitializer.initPB).
 */
public abstract class AbsCommandDef {
    /**
     * Not volatile and not locked; getInstance returns null until setInstance runs, and any later
     * setInstance replaces it.
     */
    private static AbsCommandDef sInstance;

    public static void setInstance(AbsCommandDef instance) {
        sInstance = instance;
    }

    public static AbsCommandDef getInstance() {
        return sInstance;
    }

    public abstract int getCmdLongConn();

    public abstract int getSubCmdLongConnLogin();

    public abstract int getSubCmdLongConnLogout();

    public abstract int getSubCmdLongConnHello();

    public abstract int getCmdRoom();

    public abstract int getSubCmdRoomEnter();

    public abstract int getSubCmdRoomExit();

    public abstract int getSubCmdRoomHello();
}
