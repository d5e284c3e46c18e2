/*
 * Runs Kuikly sub-thread tasks: each task goes to the host service resolved by
 * TMESKServiceManager, or to KThreadPoolManager when that lookup gives null.
 */
package com.tencent.tmes.tkuikly.adapter;

import com.tencent.kuikly.core.render.android.adapter.IKRThreadAdapter;
import com.tencent.tmes.tkuikly.service.ITMESKHostService;
import com.tencent.tmes.tkuikly.service.TMESKServiceManager;
import com.tencent.tmes.tkuikly.utils.KThreadPoolManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 子线程任务交给宿主服务执行，没有宿主服务时使用Kuikly层线程池
 */
public class TMESKRThreadAdapter implements IKRThreadAdapter {

    @Override
    public void executeOnSubThread(Function0<Unit> task) {
        // Looked up on every call, so a host service that becomes resolvable later takes over from
        // the pool.
        ITMESKHostService hostService = TMESKServiceManager.getServiceInstance();
        if (hostService != null) {
            hostService.executeOnSubThread(task);
        } else {
            // The Kotlin function is adapted to a Runnable by a method reference; its Unit result
            // is discarded.
            KThreadPoolManager.getInstance().executeRunnable(task::invoke);
        }
    }
}
