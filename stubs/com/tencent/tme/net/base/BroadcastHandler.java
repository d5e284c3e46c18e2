// Stand-in for Tencent's long-connection library (outside code): the receiver of the broadcasts
// the server pushes, called on the connection's reader thread.
package com.tencent.tme.net.base;

import com.tencent.tmes.net.bean.ExpressMsgBean;

public interface BroadcastHandler {
    void onBroadcast(ExpressMsgBean msg);
}
