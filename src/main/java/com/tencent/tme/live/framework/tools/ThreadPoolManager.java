/*
 * Lazily created singleton around one cached thread pool, with every method synchronized so
 * creation, submission and shutdown never interleave.
 */
package com.tencent.tme.live.framework.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live SDK's background pool. release() shuts it down; the next task starts a new one.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager sInstance;
    private ExecutorService mExecutor;

    public static synchronized ThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    public synchronized void executeRunnable(Runnable runnable) {
        if (mExecutor == null || mExecutor.isShutdown()) {
            // A cached pool creates threads as needed and reuses idle ones, so submitted tasks do
            // not wait behind each other.
            mExecutor = Executors.newCachedThreadPool();
        }
        mExecutor.execute(runnable);
    }

    public synchronized void release() {
        if (mExecutor != null) {
            // shutdown still runs tasks already handed in but refuses new ones; clearing the field
            // makes the next executeRunnable build a fresh pool.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
}
