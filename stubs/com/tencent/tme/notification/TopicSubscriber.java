// Stand-in for Tencent's notification library (outside code).
package com.tencent.tme.notification;

public interface TopicSubscriber<T> {
    void onEvent(String topic, T data);
}
