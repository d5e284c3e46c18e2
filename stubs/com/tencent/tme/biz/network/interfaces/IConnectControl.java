// Stand-in for Tencent's long-connection library (outside code): the business side of a long
// connection (framing, auth/login/hello/logout, received frames, broadcasts), plugged into the
// connection manager.
package com.tencent.tme.biz.network.interfaces;

import com.tencent.tme.biz.network.proxy.NetProxy;
import com.tencent.tme.net.base.BroadcastHandler;

public interface IConnectControl {
    byte[] createRequest(int cmd, int subCmd, int seq, byte[] body);

    void connect();

    void clearAccountConnect();

    void reqLogoutProxyData();

    long getHelloInterval();

    void reqHelloProxyData();

    void reqHelloProxyData(int type, NetProxy.Callback callback);

    void setNetConnectListener(NetConnectListener listener);

    void handleReceiveMessage(Object message, OnResponseListener msgListener);

    BroadcastHandler getBroadcastHandler();

    boolean preConnRequest(int cmd, int subCmd);

    boolean timeoutIgnoreRequest(int cmd, int subCmd);

    void release();
}
