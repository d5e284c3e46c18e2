/*
 * Turns two page commands into host notifications through NotifyEvent.publish, logging each one;
 * player state parameters travel as a string.
 */
package com.tencent.tmes.tkuikly.host;

import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.log.TMELog;

/**
 * Kuikly页面对宿主业务的控制，转成宿主广播事件
 */
public class TMESBizService {

    private static final String TAG = "TMESBizService";

    public void setControlPlayerState(String params) {
        TMELog.i(TAG, "setControlPlayerState:" + params);
        // A null params is published as an empty string.
        NotifyEvent.publish("controlPlayerState", params == null ? "" : params);
    }

    public void closeAndroidPopWindow() {
        TMELog.i(TAG, "closeAndroidPopWindow");
        NotifyEvent.publish("closeAndroidPopWindow");
    }
}
