/*
 * Routes three NotifyEvent topics to work done against the owning Activity: copying text to the
 * clipboard, sending a room chat message through HttpRepos, and republishing cover-stack changes
 * as their own events. registerEvent attaches the three subscriber fields and unRegisterEvent
 * detaches the same instances, so the two calls belong around the Activity's lifetime. Each
 * subscriber first requires the payload to be a JSONObject. It then drops the event if the
 * Activity is null, destroyed or finishing, and only after that acts.
 */
package com.tencent.tme.live.std.notify;

import android.app.Activity;

import com.tencent.tme.live.chat.HttpRepos;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.SystemUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.TopicSubscriber;

import org.json.JSONObject;

public class SubscriberManager {
    private static final String TAG = "SubscriberManager";

    /**
     * May be null; checkLifecycleDead treats null as dead, so every handler then does nothing.
     */
    private Activity activity;

    public SubscriberManager(Activity activity){
        this.activity = activity;
    }

    /**
     * Reads the "content" field; a missing field copies an empty string rather than skipping the
     * copy.
     */
    private final TopicSubscriber<Object>  mKuiklyPasterToClipBoardHandler = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topXic, Object payload) {
            JSONObject pageData = getPageData(payload);
            if (pageData == null) {
                TMELog.e(TAG, "mKuiklyPasterToClipBoardHandler pageData null");
                return;
            }
            if (checkLifecycleDead()) return;
            String pasterContent = pageData.optString("content", "");
            SystemUtil.copyText(activity,pasterContent);
        }
    };

    /**
     * Hands the whole payload object unchanged to the chat request, with null as the third
     * argument.
     */
    private final TopicSubscriber<Object>  mKuiklyDanmuMessageHandler = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topXic, Object payload) {
            JSONObject pageData = getPageData(payload);
            if (pageData == null) {
                TMELog.e(TAG, "mKuikly2NativeDanmuMessageHandler pageData null");
                return;
            }
            if (checkLifecycleDead()) return;

            HttpRepos.sendKuiklyRoomChat(activity, pageData, null);
        }
    };

    /**
     * Example: coverStack "add" publishes AddLiveCoverStack and "remove" publishes
     * RemoveLiveCoverStack; any other value, or a missing field read as "", publishes nothing.
     */
    private final TopicSubscriber<Object> mKuiklyCoverStackHandler = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topXic, Object payload) {
            JSONObject pageData = getPageData(payload);
            if (pageData == null) {
                TMELog.e(TAG, "mKuikly2NativeDanmuMessageHandler pageData null");
                return;
            }
            if (checkLifecycleDead()) return;
            if ("add".equals(pageData.optString("coverStack", ""))) {
                NotifyEvent.publish("AddLiveCoverStack");
            } else if ("remove".equals(pageData.optString("coverStack", ""))) {
                NotifyEvent.publish("RemoveLiveCoverStack");
            }
        }
    };

    /**
     * Topic names and field instances must match those in unRegisterEvent, or a subscriber stays
     * attached after teardown.
     */
    public void registerEvent(){
        NotifyEvent.add("kuiklyChatMessage", mKuiklyDanmuMessageHandler);
        NotifyEvent.add("kuiklyCoverStackChanged", mKuiklyCoverStackHandler);
        NotifyEvent.add("KuiklyBizEvent_PasteToClipboard",mKuiklyPasterToClipBoardHandler);
    }

    public void unRegisterEvent(){
        NotifyEvent.remove("kuiklyChatMessage", mKuiklyDanmuMessageHandler);
        NotifyEvent.remove("kuiklyCoverStackChanged", mKuiklyCoverStackHandler);
        NotifyEvent.remove("KuiklyBizEvent_PasteToClipboard",mKuiklyPasterToClipBoardHandler);
    }

    private boolean isDestroyed() {
        return activity == null || activity.isDestroyed();
    }

    private boolean isFinishing() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Checks destroyed before finishing only to choose which log line is written; either state
     * returns true.
     */
    private boolean checkLifecycleDead() {
        if (isDestroyed()) {
            TMELog.i(TAG, "checkLifecycleDead isDestroyed");
            return true;
        }
        if (isFinishing()) {
            TMELog.i(TAG, "checkLifecycleDead isFinishing");
            return true;
        }
        return false;
    }

    /**
     * Any payload that is not a JSONObject, including null, yields null, which each handler logs
     * and treats as a no-op.
     */
    private JSONObject getPageData(Object payload) {
        JSONObject pageData = null;
        if (payload != null && payload instanceof JSONObject) {
            pageData = (JSONObject) payload;
        }
        return pageData;
    }
}
