package com.tencent.estvbc.shadow.common;

/**
 * Lets the plugin call methods of the host by name.
 */
public interface IHostCaller {
    void callHostMethod(String methodName, String methodParams, HostCallback result);

    interface HostCallback {
    }
}
