// Stand-in for Tencent's live network library (outside code): the stages of the long connection
// (socket, auth, login, hello) and its failures (0 socket, 1 auth, 2 hello, 3 login).
package com.tencent.tme.biz.network.interfaces;

public interface NetConnectListener {
    void onConnSuccess(long connectStartTime, long connectTimeSpan);

    void onAuthSuccess(String sessionId, long timeSpan);

    void onLoginSuccess(String sessionId, long timeSpan);

    void onFail(int errorCode, String errorMsg);

    void onHelloSuccess(String userid);
}
