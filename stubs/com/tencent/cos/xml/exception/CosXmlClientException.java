// Stand-in for Tencent Cloud COS SDK (outside code): a client-side failure of a request, with its error code.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
