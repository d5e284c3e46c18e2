// Stand-in for Tencent's live network library (outside code): publishes a topic on the SDK bus.
package com.tencent.tme.biz.network.util;

import com.tencent.tme.notification.NotificationCenter;

public class NetNotifyEvent {
    public static void publish(String event) {
        NotificationCenter.defaultCenter().publish(event, "");
    }
}
