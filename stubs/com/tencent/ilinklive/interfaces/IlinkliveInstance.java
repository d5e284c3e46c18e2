// Stand-in for WeChat's ilink live SDK (outside code): the process-wide holder of the live
// service.
package com.tencent.ilinklive.interfaces;

public class IlinkliveInstance {
    private static final IlinkliveInstance INSTANCE = new IlinkliveInstance();

    public IlinkLive ilinklive = new IlinkLive();

    public static IlinkliveInstance getInstance() {
        return INSTANCE;
    }
}
