// Stand-in for the broadcast SDK's flow-task library (outside code): how a step ends.
package com.tencent.estvbc.host.flowTaskLib;

public interface FlowTaskDispatcher<T> {
    /** Runs the next step, or ends the flow with its data. */
    void next();

    /** Ends the flow with an error. */
    void error(int code, String msg);

    /** Ends the flow early with this data as its result. */
    void interrupt(T data);
}
