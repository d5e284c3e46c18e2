/*
 * Lazily created singleton around a cached thread pool, which starts threads as needed and reuses
 * idle ones.
 */
package com.tencent.tmes.tkuikly.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Kuikly层的后台线程池；unInit之后再次getInstance会重建
 */
public class KThreadPoolManager {

    private static KThreadPoolManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized KThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new KThreadPoolManager();
        }
        return instance;
    }

    public void executeRunnable(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The singleton is cleared only while it is still this instance, so an old manager cannot
     * clear a newer one. After shutdown, submitted tasks finish, but this pool rejects new ones.
     */
    public void unInit() {
        synchronized (KThreadPoolManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdown();
    }
}
