/*
 * Records the long connection's stage in one volatile int that each setter overwrites without
 * checking the previous stage, so any order of transitions is accepted and the last write wins.
 */
package com.tencent.tme.biz.network;

/**
 * The stage the long connection has reached.
 */
public class ConnRunTime {
    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    public static final int AUTH = 2;
    public static final int LOGIN = 3;
    public static final int HELLO = 4;
    public static final int PRE_LOGOUT = 5;
    public static final int LOGOUT = 6;

    private volatile int mState = DISCONNECT;

    public void setConnectState() {
        mState = CONNECT;
    }

    public void setAuthState() {
        mState = AUTH;
    }

    public void setLoginState() {
        mState = LOGIN;
    }

    public void setHelloState() {
        mState = HELLO;
    }

    public void setPreLogout() {
        mState = PRE_LOGOUT;
    }

    public void setLogout() {
        mState = LOGOUT;
    }

    public void setDisconnect() {
        mState = DISCONNECT;
    }

    /** Logged in, and neither logged out nor disconnected since. */
    public boolean isLoginSuccess() {
        // HELLO counts as logged in because it follows login; PRE_LOGOUT already counts as out.
        return mState == LOGIN || mState == HELLO;
    }
}
