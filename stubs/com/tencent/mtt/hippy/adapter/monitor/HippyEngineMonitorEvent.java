// Stand-in for Hippy's load-step timing (outside code).
package com.tencent.mtt.hippy.adapter.monitor;

public class HippyEngineMonitorEvent {
    public String eventName;
    public long startTime;
    public long endTime;

    public HippyEngineMonitorEvent(String eventName, long startTime, long endTime) {
        this.eventName = eventName;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
