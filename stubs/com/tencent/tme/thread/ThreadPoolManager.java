// Stand-in for Tencent's thread library (outside code): a cached pool for background work.
package com.tencent.tme.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeRunnable(Runnable runnable) {
        executor.execute(runnable);
    }
}
