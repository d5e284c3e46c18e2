/*
 * Mutable holder pairing an event id with its JSON payload; the constructor stores both references
 * as given.
 */
package com.tencent.tmes.tkuikly.common;

import org.json.JSONObject;

/**
 * Kuikly页面发往原生的事件
 */
public class TMESNotifyToNativeEvent {
    public String eventID;
    public JSONObject pageData;

    public TMESNotifyToNativeEvent(String eventID, JSONObject pageData) {
        this.eventID = eventID;
        this.pageData = pageData;
    }
}
