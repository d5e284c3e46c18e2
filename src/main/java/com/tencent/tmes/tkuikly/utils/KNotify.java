/*
 * Publishes any event object through the default NotificationCenter in one static call.
 */
package com.tencent.tmes.tkuikly.utils;

import com.tencent.tme.notification.NotificationCenter;

/**
 * 向宿主发送事件
 */
public class KNotify {

    public static void send(Object event) {
        NotificationCenter.defaultCenter().publish(event);
    }
}
