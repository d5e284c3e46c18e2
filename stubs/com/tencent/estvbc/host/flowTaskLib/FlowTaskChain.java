// Stand-in for the broadcast SDK's flow-task library (outside code): runs its steps one after the
// other on the data; each step ends through its dispatcher (only its first call counts).
package com.tencent.estvbc.host.flowTaskLib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlowTaskChain<T> {
    private static final String TAG = "FlowTaskChain";
    private final List<FlowTask<T>> tasks = new ArrayList<>();
    private final T data;

    public FlowTaskChain(T data) {
        this.data = data;
    }

    public FlowTaskChain<T> add(FlowTask<T> task) {
        tasks.add(task);
        return this;
    }

    public void start(FlowTaskResult<T> result) {
        run(0, result);
    }

    private void run(final int index, final FlowTaskResult<T> result) {
        if (index >= tasks.size()) {
            result.onResult(data);
            return;
        }
        final FlowTask<T> task = tasks.get(index);
        final long start = System.currentTimeMillis();
        task.process(data, new FlowTaskDispatcher<T>() {
            private boolean done;

            private boolean finish() {
                if (done) {
                    return false;
                }
                done = true;
                if (task instanceof FlowRecord) {
                    Log.d(TAG, task.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - start) + " ms");
                }
                return true;
            }

            @Override
            public void next() {
                if (finish()) {
                    run(index + 1, result);
                }
            }

            @Override
            public void error(int code, String msg) {
                if (finish()) {
                    result.onError(code, msg);
                }
            }

            @Override
            public void interrupt(T interrupted) {
                if (finish()) {
                    result.onResult(interrupted);
                }
            }
        });
    }
}
