/*
 * Abstract encoder that turns header fields into a CS head byte array, and a session key plus
 * command id into a long-connection request body, reached through one static instance.
 */
package com.tencent.tmes.net.util;

/**
 * Builds the protocol parts of long-connection requests; the implementation is chosen at start
 * (ComponentInitializer.initPB).
 */
public abstract class AbsRequestBodyBuilder {
    /**
     * Plain static slot: null until setInstance runs, replaced by any later setInstance, with no
     * locking.
     */
    private static AbsRequestBodyBuilder sInstance;

    public static void setInstance(AbsRequestBodyBuilder instance) {
        sInstance = instance;
    }

    public static AbsRequestBodyBuilder getInstance() {
        return sInstance;
    }

    public abstract byte[] getCSHead(int cmd, int flags, int uinType, String uin,
                                     String timestamp, int seqNo, int totalLen, int cryptType,
                                     String sessionKey, String clientInfo,
                                     String extra,
                                     byte[] reserved1, byte[] reserved2);

    public abstract byte[] getLongConnectReqBody(String sessionKey, int cmdId);
}
