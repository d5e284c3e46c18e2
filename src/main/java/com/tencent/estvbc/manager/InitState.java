package com.tencent.estvbc.manager;

/**
 * Process-wide init state of the SDK.
 */
public class InitState {
    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED = 2;

    public static int curState = UNINITIALIZED;
}
