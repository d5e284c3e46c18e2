/*
 * Carries one callback string, given at construction, in a public field.
 */
package com.tencent.tmes.tkuikly;

public class TMESWebViewCloseCallback {
    public String closePageCallback;

    public TMESWebViewCloseCallback(String callback) {
        closePageCallback = callback;
    }
}
