/*
 * Each static obtain method creates an event with a fixed EventID and fills only the fields that
 * ID uses: name and data for opening, a name or an instance id with callback and data for closing,
 * and data for notifications. The global form reuses pageName for the event id and wraps the data
 * in a new object. The router builds a global event when it closes a page, passing the close data
 * onward.
 */
package com.tencent.tmes.tkuikly.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面事件：打开、关闭、通知 Kuikly 页面，经 NotificationCenter 发给 TMESKBizManager。
 */
public class TMESPageEvent {

    public enum EventID {
        OPEN_PAGE,
        CLOSE_PAGE,
        NOTIFY_TO_PAGE,
        NOTIFY_TO_GLOBAL_PAGE
    }

    /**
     * Final and set only by the private constructor, so every event comes from one of the obtain
     * methods.
     */
    public final EventID eventID;
    public String pageName;
    public String pageInstanceId;
    public String closePageCallback;
    public JSONObject pageData;

    private TMESPageEvent(EventID eventID) {
        this.eventID = eventID;
    }

    public static TMESPageEvent obtainOpenPageEvent(String pageName, JSONObject pageData) {
        TMESPageEvent event = new TMESPageEvent(EventID.OPEN_PAGE);
        event.pageName = pageName;
        event.pageData = pageData;
        return event;
    }

    /**
     * 按页面名关闭该页面的所有实例
     */
    public static TMESPageEvent obtainClosePageEvent(String pageName) {
        TMESPageEvent event = new TMESPageEvent(EventID.CLOSE_PAGE);
        event.pageName = pageName;
        return event;
    }

    /**
     * 关闭指定实例，并把 pageData 交给关闭回调
     */
    public static TMESPageEvent obtainClosePageEvent(String pageInstanceId, String closePageCallback, JSONObject pageData) {
        TMESPageEvent event = new TMESPageEvent(EventID.CLOSE_PAGE);
        event.pageInstanceId = pageInstanceId;
        event.closePageCallback = closePageCallback;
        event.pageData = pageData;
        return event;
    }

    public static TMESPageEvent obtainNotifyPageEvent(JSONObject pageData) {
        TMESPageEvent event = new TMESPageEvent(EventID.NOTIFY_TO_PAGE);
        event.pageData = pageData;
        return event;
    }

    /**
     * 全局通知：pageData 为 {"event": eventId, "data": data}
     */
    public static TMESPageEvent obtainNotifyGlobalPageEvent(String eventId, JSONObject data) {
        TMESPageEvent event = new TMESPageEvent(EventID.NOTIFY_TO_GLOBAL_PAGE);
        // pageName carries the event id here, not a page name.
        event.pageName = eventId;
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventId);
            // With Android's org.json, a null data removes the key, leaving only "event".
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event.pageData = json;
        return event;
    }
}
