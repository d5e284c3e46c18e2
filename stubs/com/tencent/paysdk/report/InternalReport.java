// Stand-in for Tencent Video's auth SDK reporting (outside code): times points and logs each
// report.
package com.tencent.paysdk.report;

import com.tencent.paysdk.log.VipAuthSDKLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class InternalReport {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Long> STARTS = new ConcurrentHashMap<>();

    public static int createPointId() {
        return IDS.incrementAndGet();
    }

    public static void startPoint(int pointId) {
        STARTS.put(pointId, System.currentTimeMillis());
    }

    /** Milliseconds since startPoint, 0 for an unknown point. */
    public static long endPoint(int pointId) {
        Long start = STARTS.remove(pointId);
        return start == null ? 0 : System.currentTimeMillis() - start;
    }

    public static void report(Map<String, Object> data) {
        VipAuthSDKLog.i("InternalReport", String.valueOf(data));
    }
}
