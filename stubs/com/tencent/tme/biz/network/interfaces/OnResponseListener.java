// Stand-in for Tencent's long-connection library (outside code): what a received frame turns into,
// the answer to a request (by its seq) or a pushed broadcast.
package com.tencent.tme.biz.network.interfaces;

import com.tencent.tmes.net.bean.ExpressMsgBean;

public interface OnResponseListener {
    void onResponse(int cmd, int subCmd, int seq, byte[] body);

    void onBroadcast(ExpressMsgBean msg);
}
