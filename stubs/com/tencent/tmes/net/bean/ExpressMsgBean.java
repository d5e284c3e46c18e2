// Stand-in for Tencent's live network library (outside code): one broadcast pushed over the long
// connection (business type, sequence and the encoded message).
package com.tencent.tmes.net.bean;

public class ExpressMsgBean {
    public int businessType;
    public int msgSeq;
    public byte[] content;
}
