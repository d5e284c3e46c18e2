/*
 * Connects the app-wide NotificationCenter to the Kuikly layer in both directions. register
 * subscribes three handlers: page events go to the TMESKBizManager, report events are padded with
 * device and network fields and sent to Reporter, and notify-to-native events are unpacked into a
 * name and JSON payload for NotifyEvent. unRegister removes the same handler instances, so it
 * pairs with an earlier register on this object. The static send methods publish the other way,
 * from native code onto the same default center.
 */
package com.tencent.tmes.tkuikly.host;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.Reporter;
import com.tencent.tme.live.framework.tools.MemoryUtils;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tme.notification.Subscriber;
import com.tencent.tmes.tkuikly.KuiklyConfigInfo;
import com.tencent.tmes.tkuikly.base.TMESKBizManager;
import com.tencent.tmes.tkuikly.common.TMESKReportEvent;
import com.tencent.tmes.tkuikly.common.TMESNotifyToNativeEvent;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;
import com.tencent.tmes.tkuikly.util.KNetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TMESNotifyService  {

    private static final String TAG = "TMESNotifyService";
    /**
     * May be null; the page-event handler then drops events instead of forwarding them.
     */
    private TMESKBizManager tmeskBizManager;

    public TMESNotifyService(TMESKBizManager tmeskBizManager) {
        this.tmeskBizManager = tmeskBizManager;
    }

    /**
     * The handler fields are initialised before the constructor body runs, so they are non-null by
     * the time this subscribes them.
     */
    public void register() {
        NotificationCenter.defaultCenter().subscriber(TMESPageEvent.class, kuiklyEventHandler);
        NotificationCenter.defaultCenter().subscriber(TMESKReportEvent.class, kuiklyReportEventHandler);
        NotificationCenter.defaultCenter().subscriber(TMESNotifyToNativeEvent.class, kuiklyNotifyToNativeEventHandler);
    }

    /**
     * Passes the same field instances that register subscribed, since the handlers are held only
     * in these fields.
     */
    public void unRegister() {
        NotificationCenter.defaultCenter().unsubscribe(TMESPageEvent.class, kuiklyEventHandler);
        NotificationCenter.defaultCenter().unsubscribe(TMESKReportEvent.class, kuiklyReportEventHandler);
        NotificationCenter.defaultCenter().unsubscribe(TMESNotifyToNativeEvent.class, kuiklyNotifyToNativeEventHandler);
    }


    private Subscriber<TMESPageEvent> kuiklyEventHandler = new Subscriber<TMESPageEvent>() {
        @Override
        public void onEvent(TMESPageEvent event) {
            if (tmeskBizManager != null) {
                tmeskBizManager.onEvent(event);
            }
        }
    };
    /**
     * Builds the report row: with non-empty params the caller's values come first, then Kuikly
     * version, model name, system version, network status and total memory in KB. For example,
     * ["click"] becomes ["click", version, model, os, "1", "3921000"] on Wi-Fi. Null or empty
     * params send the version alone, without device fields.
     */
    private Subscriber<TMESKReportEvent> kuiklyReportEventHandler = new Subscriber<TMESKReportEvent>() {
        @Override
        public void onEvent(TMESKReportEvent event) {
            String[] params = event.getParams();
            String[] finalParams;
            if (params != null && params.length > 0) {
                List<String> list = new ArrayList<>(Arrays.asList(params));
                list.add(KuiklyConfigInfo.getInstance().getVersion());
                list.add(Configs.modleName);
                list.add(Configs.systemVersion);

                Context context;
                if (Globals.getContext() != null) {
                    context = Globals.getContext();
                } else {
                    context = null;
                }
                // Both stay 0 when no application context is available, so the row length is the
                // same either way; 0 also equals KNetUtils.NO_NET.
                int netStatus = 0;
                long total = 0L;
                if (context != null) {
                    netStatus = KNetUtils.getCurrentNetStatus();
                    total = MemoryUtils.getTotalPhysicalMemoryKB(context);
                }
                list.add(String.valueOf(netStatus));
                list.add(String.valueOf(total));

                finalParams = list.toArray(new String[0]);
            } else {
                finalParams = new String[]{
                        KuiklyConfigInfo.getInstance().getVersion()
                };
            }
            Reporter.getInstance().report(event.getEventName(), finalParams);
        }
    };

    private Subscriber<TMESNotifyToNativeEvent> kuiklyNotifyToNativeEventHandler =
            new Subscriber<TMESNotifyToNativeEvent>() {
                @Override
                public void onEvent(TMESNotifyToNativeEvent eventIn) {
                    TMELog.d(TAG, "[kuikly][notify]ToNative event:" + eventIn.eventID + ",params:" + eventIn.pageData);
                    if (eventIn.pageData != null) {
                        // optString yields an empty string for a missing key, so an absent "data"
                        // makes the JSONObject constructor throw and the event is only logged,
                        // even when a name is present.
                        String inEventName = eventIn.pageData.optString("event");
                        String inData = eventIn.pageData.optString("data");
                        try {
                            JSONObject jsonDataIn = new JSONObject(inData);
                            // A payload that parses but has no event name is dropped without
                            // publishing.
                            if (!TextUtils.isEmpty(inEventName)) {
                                NotifyEvent.publish(inEventName, jsonDataIn);
                            }
                        } catch (JSONException e) {
                            TMELog.e(TAG, e.getLocalizedMessage());
                        }
                    }

                }
            };


    public static void sendNotifyToPage(Object event) {
        NotificationCenter.defaultCenter().publish(event);
    }


    /**
     * Wraps the id and data in a TMESPageEvent, the same type kuiklyEventHandler subscribes to.
     */
    public static void sendGlobalNotify(String eventId, JSONObject data) {
        NotificationCenter.defaultCenter().publish(TMESPageEvent.obtainNotifyGlobalPageEvent(eventId, data));
    }
}
