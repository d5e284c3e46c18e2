// Stand-in for Tencent Video's auth SDK JS bridge (outside code): login state changes.
package com.tencent.paysdk.jsbridge.api;

public interface IAuthSdkLoginCallback {
    void onLoginSuc(boolean isInternalLogin);

    void onLoginFailed();

    void onLoginOut();
}
