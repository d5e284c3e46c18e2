// Stand-in for the broadcast SDK's request layer (outside code): the answer of a request.
package com.tencent.estvbc.httprequest;

public interface BaseResult<T> {
    void onResult(T result);

    void onError(int errorCode, String errorMsg);
}
