// Stand-in for the NB container's Hippy exception hook (outside code): passes JS errors on to the
// container.
package com.tencent.up.nb.core.hippyext;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;

public class NBExceptionHandler implements HippyExceptionHandlerAdapter {
    public interface NBExceptionListener {
        void exception(String type, String exception);
    }

    private final NBExceptionListener listener;

    public NBExceptionHandler(NBExceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleJsException(HippyJsException exception) {
        if (listener != null) {
            listener.exception("js", String.valueOf(exception.getMessage()));
        }
    }
}
