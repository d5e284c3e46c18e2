// Stand-in for Hippy's parameter map (outside code): values handed to the JS module.
package com.tencent.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class HippyMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
