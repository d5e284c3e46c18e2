// Stand-in for the broadcast SDK's flow-task library (outside code): the outcome of a flow.
package com.tencent.estvbc.host.flowTaskLib;

public interface FlowTaskResult<T> {
    void onResult(T result);

    void onError(int code, String msg);

    enum ErrCode {
        ERRCODE_AUTH_REQUEST_FAILED(1001),
        ERRCODE_TAB_REQUEST_FAILED(1002),
        ERRCODE_PLUGIN_DOWNLOAD_FAILED(1003);

        private final int value;

        ErrCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
