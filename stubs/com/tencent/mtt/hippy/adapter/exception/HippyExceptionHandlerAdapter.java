// Stand-in for Hippy's exception handler hook (outside code): gets the JS errors no module
// listener consumed.
package com.tencent.mtt.hippy.adapter.exception;

import com.tencent.mtt.hippy.common.HippyJsException;

public interface HippyExceptionHandlerAdapter {
    void handleJsException(HippyJsException exception);
}
