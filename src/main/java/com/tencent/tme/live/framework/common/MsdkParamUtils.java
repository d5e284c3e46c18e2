/*
 * Asks the host for fresh tickets by publishing a requestTickets event, at most once per
 * configured interval unless forced; clear lifts the limit for the next call.
 */
package com.tencent.tme.live.framework.common;

import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.log.TMELog;

import org.json.JSONException;
import org.json.JSONObject;

public class MsdkParamUtils {

    private static final String TAG = "MsdkParamUtils";

    private static long lastRequestTicketsTimestamp = 0l;

    public static void clear() {
        lastRequestTicketsTimestamp = 0;
    }

    private static boolean tooFast() {
        // The interval is configured in seconds: 60 gives 60000 ms, so an unforced second call 30
        // s after the first is dropped.
        final long TOO_FAST_THRESHOLD = Globals.getGlobalConfigSafe().getSDKConfigs().msdkTokenFetchInterval * 1000;

        long currentTime = System.currentTimeMillis();

        return currentTime - lastRequestTicketsTimestamp < TOO_FAST_THRESHOLD;
    }

    public static void updateMsdkTickets(boolean force){
        if (!force && tooFast()){
            TMELog.i(TAG, "updateMsdkTickets too fast!!!");
            return;
        }

        // Stamped before publishing, so a failed publish still blocks the next unforced call for
        // the interval.
        lastRequestTicketsTimestamp = System.currentTimeMillis();

        try {
            JSONObject msgJsonParams = new JSONObject();
            msgJsonParams.putOpt("event", "requestTickets");
            NotifyEvent.publish("callHostEngine", msgJsonParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
