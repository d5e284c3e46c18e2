/*
 * Forwards uncaught Kuikly render exceptions to the host service fetched at construction; if none
 * was available, they are dropped.
 */
package com.tencent.tmes.tkuikly.adapter;

import com.tencent.kuikly.core.render.android.adapter.IKRUncaughtExceptionHandlerAdapter;
import com.tencent.tmes.tkuikly.service.ITMESKHostService;
import com.tencent.tmes.tkuikly.service.TMESKServiceManager;

public class TMESKRExceptionHandlerAdapter implements IKRUncaughtExceptionHandlerAdapter {

    private ITMESKHostService hostService;

    public TMESKRExceptionHandlerAdapter() {
        // The service is looked up only here, so one registered later is not seen by this
        // instance.
        hostService = TMESKServiceManager.getServiceInstance();
    }

    @Override
    public void uncaughtException(Throwable throwable) {
        if (hostService != null) {
            hostService.uncaughtException(throwable);
        }
    }
}
