// Stand-in for Tencent's long-connection library (outside code): splits a received frame (see
// RequestUtil) into head and body, decrypts the body with the session's user key, and hands it on:
// seq 0 is a pushed broadcast {1 businessType, 2 msgSeq, 3 content}, any other seq an answer.
package com.tencent.tme.biz.network.handler;

import com.tencent.tme.biz.network.interfaces.OnResponseListener;
import com.tencent.tme.biz.network.model.Sessions;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.net.encrypt.MinaNetworkEngine;
import com.tencent.tmes.net.bean.ExpressMsgBean;

import java.nio.ByteBuffer;

public class MessageHandleUtil {
    private static final String TAG = "MessageHandleUtil";

    public static void handleReceiveMessage(Object message, OnResponseListener listener) {
        if (!(message instanceof byte[]) || listener == null) {
            return;
        }
        try {
            ByteBuffer buf = ByteBuffer.wrap((byte[]) message);
            buf.getInt();
            byte[] head = new byte[buf.getInt()];
            buf.get(head);
            byte[] body = new byte[buf.remaining()];
            buf.get(body);
            PbFields h = PbFields.read(head);
            int seq = h.getInt(6, 0);
            if (h.getInt(8, 0) == RequestUtil.CRYPT_USER_KEY) {
                body = MinaNetworkEngine.shareEngine().decrypt(Sessions.getInstance().decryptKey, body);
                if (body == null) {
                    TMELog.e(TAG, "frame seq " + seq + " does not decrypt with the session key");
                    return;
                }
            }
            if (seq == 0) {
                PbFields b = PbFields.read(body);
                ExpressMsgBean msg = new ExpressMsgBean();
                msg.businessType = b.getInt(1, 0);
                msg.msgSeq = b.getInt(2, 0);
                msg.content = b.getBytes(3);
                listener.onBroadcast(msg);
            } else {
                listener.onResponse(h.getInt(1, 0), h.getInt(2, 0), seq, body);
            }
        } catch (Exception e) {
            TMELog.e(TAG, "bad frame: " + e);
        }
    }
}
