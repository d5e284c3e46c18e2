// Stand-in for the broadcast SDK's HTTP library (outside code): the answer of a request.
package com.tencent.estvbc.http;

public interface HttpFileCallback {
    void onSuccess(byte[] result);

    void onFail(int errorCode, String errorMsg);
}
