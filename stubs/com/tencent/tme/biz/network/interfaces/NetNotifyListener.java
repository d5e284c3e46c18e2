// Stand-in for Tencent's live network library (outside code): receives the broadcasts of the long
// connection.
package com.tencent.tme.biz.network.interfaces;

import com.tencent.tmes.net.bean.ExpressMsgBean;

public interface NetNotifyListener {
    void handleNetNotify(ExpressMsgBean expressMsg);

    void release();
}
