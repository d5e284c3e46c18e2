// Stand-in for the broadcast SDK's flow-task library (outside code): marks a step whose run time
// the runner logs.
package com.tencent.estvbc.host.flowTaskLib;

public interface FlowRecord {
}
