// Stand-in for Hippy's load-step timing (outside code): the stand-in engine times no steps, so it
// hands out none.
package com.tencent.mtt.hippy.adapter.monitor;

public class HippyEngineMonitorEvent {
}
