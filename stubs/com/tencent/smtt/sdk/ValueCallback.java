// Stand-in for Tencent's X5 web view (outside code): a value handed back by the page.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
