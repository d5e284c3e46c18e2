// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the base response:
// error code 0 is success, -2 a cancel.
package com.bytedance.sdk.open.aweme.a.b;

public abstract class b_2 {
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}
