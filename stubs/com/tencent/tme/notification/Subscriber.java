// Stand-in for Tencent's notification library (outside code).
package com.tencent.tme.notification;

public interface Subscriber<T> {
    void onEvent(T event);
}
