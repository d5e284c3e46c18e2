// Stand-in for Tencent's box track-lite report SDK (outside code): logs each event with its
// parameters.
package com.tencent.box.trackLite;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Track {
    private static final Track INSTANCE = new Track();

    public static Track getInstance() {
        return INSTANCE;
    }

    public void event(String eventId, Map<String, String> params) {
        Log.i("Track", eventId + " " + params);
    }

    public Map<String, String> buildAdditionParamsMap(String code, String costMs, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("cost", costMs);
        map.put("msg", msg);
        return map;
    }
}
