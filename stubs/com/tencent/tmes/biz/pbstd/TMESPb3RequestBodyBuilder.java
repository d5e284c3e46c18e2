// Stand-in for the TMES protocol builders (outside code; BuildConfig names it): writes the CS head
// (tags 1 cmd ... 13 reserved2, in argument order) and the long-connect request body
// {1 sessionKey, 2 cmdId} as protobuf.
package com.tencent.tmes.biz.pbstd;

import com.tencent.tme.biz.network.handler.PbFields;
import com.tencent.tmes.net.util.AbsRequestBodyBuilder;

import java.io.IOException;

public class TMESPb3RequestBodyBuilder extends AbsRequestBodyBuilder {
    @Override
    public byte[] getCSHead(int cmd, int flags, int uinType, String uin, String timestamp, int seqNo,
                            int totalLen, int cryptType, String sessionKey, String clientInfo,
                            String extra, byte[] reserved1, byte[] reserved2) {
        try {
            return new PbFields.Writer().putInt(1, cmd).putInt(2, flags).putInt(3, uinType)
                    .putString(4, uin).putString(5, timestamp).putInt(6, seqNo).putInt(7, totalLen)
                    .putInt(8, cryptType).putString(9, sessionKey).putString(10, clientInfo)
                    .putString(11, extra).putBytes(12, reserved1).putBytes(13, reserved2).build();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Override
    public byte[] getLongConnectReqBody(String sessionKey, int cmdId) {
        try {
            return new PbFields.Writer().putString(1, sessionKey).putInt(2, cmdId).build();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
