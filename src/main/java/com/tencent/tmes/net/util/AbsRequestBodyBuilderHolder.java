/*
 * Supplies an `AbsRequestBodyBuilder` that ignores all its inputs, so callers get a zero-length
 * header and a zero-length long-connection body.
 */
package com.tencent.tmes.net.util;

/**
 * Empty {@code AbsRequestBodyBuilder} implementation; every builder method returns an empty body.
 */
public class AbsRequestBodyBuilderHolder extends AbsRequestBodyBuilder {

    /**
     * The arguments are ignored and a new zero-length array is allocated on each call.
     */
    @Override
    public byte[] getCSHead(int cmd, int flags, int uinType, String uin,
                            String timestamp, int seqNo, int totalLen, int cryptType,
                            String sessionKey, String clientInfo,
                            String extra,
                            byte[] reserved1, byte[] reserved2) { return new byte[0]; }

    @Override
    public byte[] getLongConnectReqBody(String sessionKey, int cmdId) { return new byte[0]; }

}
