// Stand-in for Tencent Video's auth SDK network layer (outside code): the answer of a request.
package com.tencent.paysdk.network;

public interface IResponseCallback {
    void onSuccess(int requestId, String response);

    void onFailed(int requestId);
}
