// Stand-in for Tencent's live network library (outside code): base of the request proxies and
// their callback (onSuc with the local code 0, onFail with a local error code).
package com.tencent.tme.biz.network.proxy;

public abstract class NetProxy {
    public interface Callback {
        void onSuc(int arg);

        void onFail(int errcode);
    }
}
