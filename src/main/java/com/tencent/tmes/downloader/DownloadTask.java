/*
 * Holds the state of one download (source URL, target path, state, priority, byte progress,
 * timing, MD5 and hit-local flag) and the callbacks to tell when it ends. Each new task takes the
 * next number from a counter shared by the whole process. notifyCallbacks posts every registered
 * callback to the main looper, so listeners run on the UI thread after the calling method has
 * returned. Three string builders give a full, a compact and a thread-tagged form for logs.
 */
package com.tencent.tmes.downloader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    /**
     * Shared id counter, read and written only inside the class lock in the constructor. The first
     * task gets 1, the next 2, and so on. Past Integer.MAX_VALUE it wraps to negative numbers.
     */
    private static Integer _ID = 0;
    public int taskId;
    public int downloadId;

    public String originUrl;
    public String filePath;
    public TGATaskState state;

    public String filename;
    public TGATaskPriority priority;
    public long totalBytes;
    public long currentBytes;
    public long createTimeMs;
    public long completeTimeMs;
    public boolean isHitLocal;
    public String md5;
    /**
     * addCallback appends without checking for duplicates, so a callback added twice is invoked
     * twice. A null entry fails only inside its own posted runnable, where the Throwable is
     * caught.
     */
    private List<TMESDownloader.TMESDownloadCallback> callbacks = new ArrayList<>();

    /**
     * Delegates to Object, so equality stays reference identity: two tasks for the same URL are
     * never equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public DownloadTask() {
        // Locking on the class makes the increment and the read one step, so tasks built at the
        // same time on different threads get distinct ids.
        synchronized (DownloadTask.class) {
            _ID = _ID + 1;
            taskId = _ID;
        }
    }

    public void addCallback(final TMESDownloader.TMESDownloadCallback reference) {
        callbacks.add(reference);
    }

    public void notifyCallbacks(final int code, final String msg) {
        // Each callback gets its own post on the main-thread queue, so callbacks run in
        // registration order.
        Handler handler = new Handler(Looper.getMainLooper());
        for (final TMESDownloader.TMESDownloadCallback reference : callbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable keeps a failing listener from throwing on the main
                    // thread.
                    try {
                        reference.onCallback(code, msg, DownloadTask.this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public String toString() {
        return new StringBuffer("TGADownloadTask{")
                .append("taskId=").append(taskId)
                .append(", downloadId=").append(downloadId)
                .append(", originUrl='").append(originUrl).append('\'')
                .append(", filePath='").append(filePath).append('\'')
                .append(", state=").append(state)
                .append(", filename='").append(filename).append('\'')
                .append(", priority=").append(priority)
                .append(", totalBytes=").append(totalBytes)
                .append(", currentBytes=").append(currentBytes)
                .append(", createTimeMs=").append(createTimeMs)
                .append(", completeTimeMs=").append(completeTimeMs)
                .append(", isHitLocal=").append(isHitLocal)
                .append('}').toString();
    }

    /**
     * Compact log form: progress reads as current/total, e.g. "progress=512/2048", and HL is
     * isHitLocal.
     */
    public String str4Repo() {
        return new StringBuffer("Task{")
                .append("state=").append(state)
                .append(" progress=").append(currentBytes).append('/').append(totalBytes)
                .append(" md5=").append(md5)
                .append(" HL=").append(isHitLocal)
                .append('}').toString();
    }

    /**
     * Adds hashCode and the calling thread's name, so log lines can tell task instances and
     * threads apart.
     */
    public String getSampleStr() {
        return new StringBuffer("TGADownloadTask{")
                .append("taskId=").append(taskId)
                .append(", downloadId=").append(downloadId)
                .append(", state=").append(state)
                .append(", originUrl='").append(originUrl).append('\'')
                .append(", hashCode='").append(hashCode())
                .append(", thread='").append(Thread.currentThread().getName())
                .append('}').toString();
    }

    /**
     * Lifecycle states written by the loader: Waiting when queued, Downloading when sent, Pausing
     * when pre-empted, and one of Completed, Canceled or Error when finished.
     */
    public enum TGATaskState {
        /**
         * 等待状态
         */
        Waiting,
        /**
         * 暂停的
         */
        Pausing,
        /**
         * 下载中
         */
        Downloading,
        /**
         * 下载完成
         */
        Completed,
        /**
         * 取消
         */
        Canceled,
        /**
         * 错误状态
         */
        Error
    }

    /**
     * HIGH pre-empts running NORMAL downloads; NORMAL waits its turn.
     */
    public enum TGATaskPriority {
        /**
         * 高优先级，会插队执行，立即执行
         */
        PRIORITY_HIGH,
        /**
         * 普通优先级，默认等待执行
         */
        PRIORITY_NORMAL
    }

}
