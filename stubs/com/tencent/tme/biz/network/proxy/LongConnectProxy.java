// Stand-in for Tencent's live network library (outside code): one long-connection command
// (login, logout, hello) sent through MinaManager. The body is AbsRequestBodyBuilder's long-connect
// request (session token, sub-command); the answer {1 result, 2 helloTimeSpan, 3 connSvrIp...}
// lands in Param.longConnectRsp before onSuc. postReq sends once more after a timeout,
// postReqWithOutRepeat does not.
package com.tencent.tme.biz.network.proxy;

import com.tencent.tme.biz.network.MinaManager;
import com.tencent.tme.biz.network.handler.PbFields;
import com.tencent.tme.biz.network.model.Sessions;
import com.tencent.tmes.net.util.AbsCommandDef;
import com.tencent.tmes.net.util.AbsRequestBodyBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class LongConnectProxy extends NetProxy {
    private final int mSubCmd;

    public static class LongConnectRsp {
        public int result;
        public Integer helloTimeSpan;
        public List<Integer> connSvrIp;

        @Override
        public String toString() {
            return "LongConnectRsp{result=" + result + ", helloTimeSpan=" + helloTimeSpan + ", connSvrIp=" + connSvrIp + "}";
        }
    }

    public static class Param {
        public volatile LongConnectRsp longConnectRsp;
    }

    public LongConnectProxy(int subCmd) {
        mSubCmd = subCmd;
    }

    public void postReq(Callback callback, Param param) {
        post(callback, param, true);
    }

    public void postReqWithOutRepeat(Callback callback, Param param) {
        post(callback, param, false);
    }

    private void post(final Callback callback, final Param param, boolean repeat) {
        param.longConnectRsp = null;
        byte[] token = Sessions.getInstance().tmeLToken;
        byte[] body = AbsRequestBodyBuilder.getInstance().getLongConnectReqBody(
                token == null ? "" : new String(token, StandardCharsets.UTF_8), mSubCmd);
        MinaManager.getInstance().sendRequest(AbsCommandDef.getInstance().getCmdLongConn(), mSubCmd, body, repeat,
                new MinaManager.ResponseCallback() {
                    @Override
                    public void onResponse(byte[] rsp) {
                        try {
                            PbFields pb = PbFields.read(rsp);
                            LongConnectRsp r = new LongConnectRsp();
                            r.result = pb.getInt(1, 0);
                            r.helloTimeSpan = pb.has(2) ? pb.getInt(2, 0) : null;
                            r.connSvrIp = pb.getInts(3);
                            param.longConnectRsp = r;
                        } catch (Exception e) {
                            param.longConnectRsp = null;
                        }
                        if (callback != null) callback.onSuc(0);
                    }

                    @Override
                    public void onError(int code) {
                        if (callback != null) callback.onFail(code);
                    }
                });
    }
}
