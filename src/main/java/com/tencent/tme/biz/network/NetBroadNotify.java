package com.tencent.tme.biz.network;

import com.tencent.tme.biz.network.interfaces.NetNotifyListener;
import com.tencent.tme.net.base.BroadcastHandler;
import com.tencent.tmes.net.bean.ExpressMsgBean;

/**
 * Hands the broadcasts of the long connection to the listener given to MinaManager.init.
 */
public class NetBroadNotify implements BroadcastHandler {
    @Override
    public void onBroadcast(ExpressMsgBean msg) {
        NetNotifyListener listener = MinaManager.getInstance().getNetNotifyListener();
        if (listener != null) {
            listener.handleNetNotify(msg);
        }
    }
}
