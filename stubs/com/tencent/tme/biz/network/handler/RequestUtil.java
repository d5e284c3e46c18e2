// Stand-in for Tencent's long-connection library (outside code): builds one frame of the long
// connection, [int32 frame length][int32 head length][head][body], big-endian. The head is the
// CS head of AbsRequestBodyBuilder (flags = sub-command, sessionKey = Base64 auth key); once the
// session has a user key the body is encrypted with it (cryptType 1).
package com.tencent.tme.biz.network.handler;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.model.Sessions;
import com.tencent.tme.net.encrypt.MinaNetworkEngine;
import com.tencent.tmes.net.util.AbsRequestBodyBuilder;

import java.nio.ByteBuffer;
import java.util.Base64;

public class RequestUtil {
    public static final int CRYPT_NONE = 0;
    public static final int CRYPT_USER_KEY = 1;

    public static byte[] getRequest(int cmd, int subCmd, int seq, byte[] body) {
        Sessions session = Sessions.getInstance();
        byte[] payload = body == null ? new byte[0] : body;
        int cryptType = CRYPT_NONE;
        if (session.decryptKey != null) {
            byte[] encrypted = MinaNetworkEngine.shareEngine().encrypt(session.decryptKey, payload);
            if (encrypted != null) {
                payload = encrypted;
                cryptType = CRYPT_USER_KEY;
            }
        }
        String sessionKey = session.authKey == null ? "" : Base64.getEncoder().encodeToString(session.authKey);
        byte[] head = AbsRequestBodyBuilder.getInstance().getCSHead(cmd, subCmd, 0, Configs.openid,
                String.valueOf(System.currentTimeMillis()), seq, payload.length, cryptType,
                sessionKey, "android " + Configs.systemVersion, "", null, null);
        return frame(head, payload);
    }

    public static byte[] frame(byte[] head, byte[] body) {
        ByteBuffer buf = ByteBuffer.allocate(8 + head.length + body.length);
        buf.putInt(buf.capacity()).putInt(head.length).put(head).put(body);
        return buf.array();
    }
}
