// Stand-in for the broadcast SDK's flow-task library (outside code): one step of a flow.
package com.tencent.estvbc.host.flowTaskLib;

public abstract class FlowTask<T> {
    public abstract void process(T data, FlowTaskDispatcher<T> dispatcher);
}
