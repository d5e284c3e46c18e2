/*
 * Reports total device RAM in kilobytes, read once on a pool thread through ActivityManager and
 * cached in a static field. The first call only starts the read and gets 0 back; later calls
 * return the cached value once the task has stored it.
 */
package com.tencent.tme.live.framework.tools;

import android.app.ActivityManager;
import android.content.Context;

/**
 * @Description : 内存相关
 */
public class MemoryUtils {
    private static volatile boolean isFetchMemoryInfo = false;
    private static volatile long totalPhysicalMemoryKB = 0;

    public static synchronized long getTotalPhysicalMemoryKB(final Context context) {
        if (totalPhysicalMemoryKB != 0) {
            return totalPhysicalMemoryKB;
        }
        if (context == null) {
            return totalPhysicalMemoryKB;
        }
        // The flag stops a second background read while one is in flight. Each exit path of the
        // task clears it, so a failed read can be retried by the next call.
        if (isFetchMemoryInfo) {
            return totalPhysicalMemoryKB;
        }
        isFetchMemoryInfo = true;
        com.tencent.tme.thread.ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        isFetchMemoryInfo = false;
                        return;
                    }
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager == null) {
                        isFetchMemoryInfo = false;
                        return;
                    }
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(info);

                    // Converts bytes to kilobytes: 4294967296 bytes gives 4194304 KB.
                    totalPhysicalMemoryKB = info.totalMem / 1024;

                    isFetchMemoryInfo = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isFetchMemoryInfo = false;
                }
            }
        });
        // Usually still 0 on the first call, since the task runs later.
        return totalPhysicalMemoryKB;
    }
}
