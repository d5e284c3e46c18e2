/*
 * Implements IResourceLoader on top of PRDownloader. Each URL becomes a DownloadTask saved under a
 * directory named after the app's version code, with the MD5 of the URL as its file name. Tasks go
 * into a waiting list and move to a downloading list while the concurrency limit allows; network
 * callbacks take them out of both lists and trigger a new scheduling round. A high-priority
 * request pauses running normal tasks and puts them back into the waiting list. The lists, the
 * round counter and the scheduling steps are guarded by synchronized methods on this instance.
 * Adding a task always runs on a ThreadPoolManager thread. init must run first, because it sets
 * the default directory.
 */
package com.tencent.tmes.downloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.ThreadPoolManager;
import com.tencent.tme.tools.FileUtils;
import com.tencent.tme.tools.MD5;
import com.tencent.tmes.downloader.netcore.OnDownloadListener;
import com.tencent.tmes.downloader.netcore.PRDownloader;
import com.tencent.tmes.downloader.netcore.PRDownloaderConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class PRDownloaderImpl implements IResourceLoader {
    private static final String TAG = "PRDownloaderImpl|morgan";
    private static final int DEFAULT_MAX_CONCURRENCY_TASK = 3;

    private String baseDir;
    /**
     * Effective limit set by setMaxConcurrencyTask; it is never below
     * DEFAULT_MAX_CONCURRENCY_TASK.
     */
    private int maxConcurrencyTask = 0;
    private SortedTaskList waitingTaskList = new SortedTaskList();
    private SortedTaskList downloadingTaskList = new SortedTaskList();
    private SortedTaskList completedTaskList = new SortedTaskList();
    /**
     * Volatile because pauseAll and resumeAll write it without the lock, while scheduleTask reads
     * it on other threads.
     */
    private volatile boolean isPaused = false;
    /**
     * Counts scheduling rounds, so log lines can be grouped by round.
     */
    private int _id = 0;

    @Override
    public void init(Context context, String baseDir, int maxConcurrencyTask) {
        TMELog.d(TAG, "init, maxConcurrencyTask=" + maxConcurrencyTask);
        //使用缓存目录，清理残余
        this.baseDir = getBaseDirByAppVersion(context, baseDir);
        setMaxConcurrencyTask(maxConcurrencyTask);
        initPRDownloader(context);
        deleteOldFiles(baseDir, getSubDirNameByAppVersion(context));
    }

    private void initPRDownloader(Context context) {
        // If initializing with the database throws SQLiteException, initialization is retried with
        // the database disabled; any other exception is only printed.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                initPRDownloaderInner(true, context);
                TMELog.d(TAG, "[initPRDownloader]init success, database is enabled");
            } catch (SQLiteException e) {
                try {
                    //如果调用正常，本行不会执行。执行时，说明数据库有问题
                    TMELog.d(TAG, "[initPRDownloader]database initialize failed, reinitialize without database");
                    initPRDownloaderInner(false, context);
                    TMELog.d(TAG, "[initPRDownloader]init success,database is disabled");
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static void initPRDownloaderInner(boolean enable, Context appCtx) {
        // Read and connect timeouts are both 10 seconds; enable decides whether PRDownloader uses
        // its database.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(enable)
                //超时
                .setReadTimeout(10 * 1000)
                .setConnectTimeout(10 * 1000)
                .build();
        PRDownloader.initialize(appCtx.getApplicationContext(), config);
    }

    /**
     * Example: baseDir "/cache/res" with versionCode 42 gives "/cache/res/v42".
     */
    private String getBaseDirByAppVersion(Context context, String baseDir) {
        String subDirNameByAppVersion = getSubDirNameByAppVersion(context);
        return new File(baseDir, subDirNameByAppVersion).getAbsolutePath();
    }

    /**
     * If the package lookup fails, the name falls back to the bare prefix "v", so every version
     * shares one folder.
     */
    private String getSubDirNameByAppVersion(Context context) {
        String dirPrefix = "v";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return dirPrefix + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return dirPrefix;
    }

    /**
     * Deletes each subdirectory of baseDir whose name does not start with "tmea" and does not
     * equal currentDirName; plain files are left alone. Example: with current "v42", folder "v41"
     * is deleted and "v42" and "tmeaCache" are kept. listFiles returns null when the directory is
     * missing, hence the null check.
     */
    private void deleteOldFiles(String baseDir, String currentDirName) {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            File tmeaDir = new File(baseDir);
            File[] deleteFiles = tmeaDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory() && !file.getName().startsWith("tmea")) {
                        return true;
                    }

                    return false;
                }
            });
            if (deleteFiles != null) {
                for (File file : deleteFiles) {
                    if (!file.getName().equals(currentDirName)) {
                        TMELog.d(TAG, "删除过期的资源目录：" + file.getAbsolutePath());
                        FileUtils.deleteFile(file.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * Zero or negative gives 3; a value below 3 is raised to 3 (2 becomes 3); a larger value is
     * kept (5 stays 5).
     */
    private void setMaxConcurrencyTask(int maxConcurrencyTask) {
        if (maxConcurrencyTask <= 0) {
            this.maxConcurrencyTask = DEFAULT_MAX_CONCURRENCY_TASK;
        } else {
            this.maxConcurrencyTask = Math.max(maxConcurrencyTask, DEFAULT_MAX_CONCURRENCY_TASK);
        }
    }

    @Override
    public void release() {
        cancelAll();
        PRDownloader.shutDown();
        waitingTaskList.clear();
        downloadingTaskList.clear();
        completedTaskList.clear();
        TMELog.d(TAG, "released");
    }

    @Override
    public void preloadResourceWithUrls(List<String> urls, String baseDir, TMESDownloader.TMESDownloadCallback callback) {
        if (urls == null) {
            return;
        }

        for (String url : urls) {
            addTaskAndSchedule(url, DownloadTask.TGATaskPriority.PRIORITY_NORMAL, baseDir, callback);
        }
    }

    @Override
    public void loadResourceWithUrl(String url, String baseDir, TMESDownloader.TMESDownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        addTaskAndSchedule(url, DownloadTask.TGATaskPriority.PRIORITY_HIGH, baseDir, callback);
    }

    @Override
    public void cancelAll() {
        TMELog.d(TAG, "cancelAll");
        // Waiting tasks are cleared under the lock so a concurrent scheduleTask cannot start them.
        // Running downloads are cancelled through PRDownloader, and their cancel listener removes
        // them from the downloading list.
        synchronized (this) {
            waitingTaskList.clear();
        }
        PRDownloader.cancelAll();
    }

    @Override
    public void pauseAll() {
        // The flag is set before pausing so that scheduleTask calls made by download callbacks
        // return early; pausing moves the running tasks back to the waiting list.
        isPaused = true;
        pauseAllDownloadingTasks();
    }

    @Override
    public void resumeAll() {
        // Clearing the flag alone starts nothing; scheduleTask restarts waiting tasks up to the
        // limit.
        isPaused = false;
        scheduleTask();
    }

    private void addTaskAndSchedule(String url, DownloadTask.TGATaskPriority priority, String baseDir, TMESDownloader.TMESDownloadCallback callback) {
        // Moves the lock, the file check and scheduling off the caller's thread.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            addTask(url, priority, baseDir, callback);
        });
    }

    private synchronized void addTask(String url, DownloadTask.TGATaskPriority priority, String baseDir, TMESDownloader.TMESDownloadCallback callback) {
        if (url == null) {
            return;
        }
        TMELog.d(TAG, "addTask, start." + Thread.currentThread().getName());
        TMELog.d(TAG, "addTask, url=" + url);
        // This task is used only to work out the target path and for the local-hit reply; a task
        // actually queued is found or built below.
        DownloadTask task = createTaskBean(url, priority, baseDir, callback);
        File file = new File(task.filePath);
        // An existing file is reported as a hit without any network request. MD5, sizes and state
        // are filled on another pool thread before callbacks get code 0 and "local hit".
        if (file.exists()) {
            TMELog.d(TAG, "addTask，文件已存在，直接回调。");
            ThreadPoolManager.getInstance().executeRunnable(()->{
                try {
                    task.md5 =("" + MD5.bufferToString(MD5.digest(file))).toUpperCase();
                    task.state = DownloadTask.TGATaskState.Completed;
                    task.isHitLocal = true;
                    task.totalBytes = file.length();
                    task.currentBytes = file.length();
                    task.completeTimeMs = System.currentTimeMillis();
                    task.notifyCallbacks(0,"local hit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return;
        }
        //已在下载队列中
        DownloadTask taskDownloading = downloadingTaskList.getTaskByUrl(url);
        if (taskDownloading != null) {
            TMELog.d(TAG, "addTask，任务已存在下载中队列，无需重新调度。");
            taskDownloading.addCallback(callback);
            return;
        }
        //如果已在等待队列中，更新为相应优先级
        DownloadTask taskWaiting = waitingTaskList.getTaskByUrl(url);
        // A waiting duplicate takes the new priority (high to normal as well as normal to high).
        // It keeps its callbacks and gains the new one, and is removed here so it can be added to
        // the waiting list again below.
        if (taskWaiting != null) {
            taskWaiting.priority = priority;
            taskWaiting.state = DownloadTask.TGATaskState.Waiting;
            taskWaiting.addCallback(callback);
            TMELog.d(TAG, "addTask，任务已存在等待队列，重新加入等待队列 调度。removeWaiting=" + waitingTaskList.remove(taskWaiting));
        } else {
            TMELog.d(TAG, "addTask，任务不存在，创建一个新任务。");
            taskWaiting = createTaskBean(url, priority, baseDir, callback);
        }

        // Tasks queued for the network are not local hits, even if they were reused.
        taskWaiting.isHitLocal = false;

        // Running normal tasks are paused and requeued before the high task is added, which frees
        // slots for it.
        if (priority == DownloadTask.TGATaskPriority.PRIORITY_HIGH) {
            TMELog.w(TAG, "addTask, 这是一个高优先级任务");
            int normalPriorityCount = downloadingTaskList.getNormalTaskCount();
            if (normalPriorityCount > 0) {
                TMELog.w(TAG, "addTask, 当前下载中低优先级=" + normalPriorityCount + ", pause them first.");
                pauseNormalPriorityTasks();
            }
        }
        TMELog.d(TAG, "addTask, end.");
        // The task re-enters the waiting list and a scheduling round starts at once.
        waitingTaskList.add(taskWaiting);
        printCurrentLists();
        scheduleTask();
    }

    /**
     * Same URL always gives the same file name, so repeat requests hit the same path. An empty
     * baseDir falls back to the versioned default, e.g. "/cache/res/v42/" plus the hex MD5.
     */
    private DownloadTask createTaskBean(String url, DownloadTask.TGATaskPriority priority, String baseDir, TMESDownloader.TMESDownloadCallback callback) {
        DownloadTask task = new DownloadTask();
        task.originUrl = url;
        task.priority = priority;
        task.filename = MD5.getMd5HexStr(url);
        if (TextUtils.isEmpty(baseDir)) {
            task.filePath = this.baseDir + "/" + task.filename;
        } else {
            task.filePath = baseDir + "/" + task.filename;
        }
        task.state = DownloadTask.TGATaskState.Waiting;
        task.createTimeMs = System.currentTimeMillis();
        task.addCallback(callback);
        return task;
    }

    /**
     * Looks only at the head of the waiting list. A high head pauses running normal tasks and
     * recurses, or starts if a slot is free. A normal head starts only when no high task is
     * running and a slot is free, then recurses to fill more slots. Example with limit 3 and four
     * normal tasks waiting: rounds start the first three, and the fourth round stops at the limit.
     * The recursion reenters the same monitor.
     */
    private synchronized void scheduleTask() {
        if (isPaused) {
            TMELog.d(TAG, "scheduleTask, Paused");
            return;
        }
        _id++;
        // 本轮调度编号，递归调用不会改变它
        int roundId = _id;
        TMELog.d(TAG, "scheduleTask#" + roundId + " 任务调度开始, thread=" + Thread.currentThread().getName());
        if (waitingTaskList.isEmpty()) {
            TMELog.d(TAG, "scheduleTask#" + roundId + " 等待队列为空,该轮调度结束");
            TMELog.d(TAG, "scheduleTask#" + roundId + " ");
            return;
        }

        DownloadTask task = waitingTaskList.first();
        TMELog.d(TAG, "scheduleTask#" + roundId + " 等待队列对头任务:" + (task == null ? "null" : task.getSampleStr()));
        // Once a high task is started, no further round runs from here, so each call starts at
        // most one high task.
        if (task.priority == DownloadTask.TGATaskPriority.PRIORITY_HIGH) {
            TMELog.w(TAG, "scheduleTask#" + roundId + " 开始调度高优先级任务");
            int normalPriorityCount = downloadingTaskList.getNormalTaskCount();
            if (normalPriorityCount > 0) {
                TMELog.w(TAG, "scheduleTask#" + roundId + " 下载中低优先级任务数=" + normalPriorityCount + ", 暂停他们.");

                // After pausing, the recursive round finds no normal tasks running and takes the
                // else branch, which starts the high task if a slot is free.
                pauseNormalPriorityTasks();

                TMELog.w(TAG, "scheduleTask#" + roundId + " 递归调用scheduleTask，直至最大并发.");
                scheduleTask();
            } else {
                //如果当前没有低优先级任务正在下载，则检查并发数，否则说明任务已满，等待
                if (isConcurrencyTask()) {
                    TMELog.w(TAG, "scheduleTask#" + roundId + " 当前并发=" + downloadingTaskList.size() + ",开始下载新任务");
                    sendTaskToDownload(task);
                } else {
                    TMELog.w(TAG, "scheduleTask#" + roundId + " 达到最大并发, 等下载中任务...");
                }
            }
        } else {
            TMELog.d(TAG, "scheduleTask#" + roundId + " 开始调度低优先级任务");
            // Any running high task blocks all normal starts, even if slots are free.
            int highPriorityCount = downloadingTaskList.getHighTaskCount();
            TMELog.d(TAG, "scheduleTask#" + roundId + " 下载中高优先级任务数=" + highPriorityCount);
            //如果已经有高优先级任务执行中，则低优先级等待，不需要重新调度。
            if (highPriorityCount <= 0) {
                //如果当前没有高优先级任务正在执行，则检查并发数，否则说明任务已满，等待
                if (isConcurrencyTask()) {
                    TMELog.d(TAG, "scheduleTask#" + roundId + " 当前并发=" + downloadingTaskList.size() + ",开始下载新任务");
                    sendTaskToDownload(task);
                    scheduleTask();
                } else {
                    TMELog.d(TAG, "scheduleTask#" + roundId + " 达到最大并发, 等下载中任务...");
                }
            }
        }
        TMELog.d(TAG, "scheduleTask#" + roundId + " 该轮调度结束");
    }

    /**
     * Checks the limit again because callers reach this method from different branches. Moving the
     * task between lists and setting Downloading happen under the same lock as the start.
     */
    private synchronized void sendTaskToDownload(DownloadTask task) {
        if (downloadingTaskList.size() < maxConcurrencyTask) {
            TMELog.d(TAG, "sendTaskToDownload task=" + task.getSampleStr());
            boolean removeWaiting = waitingTaskList.remove(task);
            task.state = DownloadTask.TGATaskState.Downloading;
            boolean addDownloading = downloadingTaskList.add(task);
            startDownload(task);
            TMELog.d(TAG, "sendTaskToDownload removeWaiting=" + removeWaiting + " addDownloading=" + addDownloading);
            printCurrentLists();
        }
    }

    /**
     * Takes the task out of both active lists, whichever one holds it; the two flags only record
     * which removal succeeded.
     */
    private synchronized void moveTaskToCompleted(DownloadTask task) {
        boolean removeDownloading = downloadingTaskList.remove(task);
        boolean removeWaiting = waitingTaskList.remove(task);
        TMELog.d(TAG, "moveTaskToCompleted task=" + task.getSampleStr());
        TMELog.d(TAG, "moveTaskToCompleted removeDownloading=" + removeDownloading + " removeWaiting=" + removeWaiting);
        printCurrentLists();
    }

    private synchronized boolean isConcurrencyTask() {
        return downloadingTaskList.size() < maxConcurrencyTask;
    }

    /**
     * Holds the downloading list's own monitor while iterating. Each paused task is removed
     * through the iterator, so the loop can change the list without a concurrent modification
     * error. Paused tasks keep their downloadId and go back to the waiting list.
     */
    private synchronized void pauseNormalPriorityTasks() {
        List<DownloadTask> tasks = downloadingTaskList.getTasks();
        synchronized (tasks) {
            Iterator<DownloadTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task.priority == DownloadTask.TGATaskPriority.PRIORITY_NORMAL) {
                    TMELog.w(TAG, "pauseNormalPriorityTasks, taskId=" + task);

                    task.state = DownloadTask.TGATaskState.Pausing;
                    PRDownloader.pause(task.downloadId);

                    waitingTaskList.add(task);
                    iterator.remove();
                }
            }
        }
        printCurrentLists();
    }

    /**
     * Same as pauseNormalPriorityTasks, but for every running task whatever its priority.
     */
    private synchronized void pauseAllDownloadingTasks() {
        List<DownloadTask> tasks = downloadingTaskList.getTasks();
        synchronized (tasks) {
            Iterator<DownloadTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                task.state = DownloadTask.TGATaskState.Pausing;
                PRDownloader.pause(task.downloadId);
                waitingTaskList.add(task);
                iterator.remove();
                TMELog.d(TAG, "pauseAllDownloadingTasks, task=" + task.getSampleStr() + " removeDownloading");
            }
        }
        printCurrentLists();
    }

    /**
     * Returns silently if the URL, file name or path is empty. The file is written to the parent
     * folder of filePath under the task's file name. The returned downloadId is what the pause
     * calls use later.
     */
    private synchronized void startDownload(DownloadTask task) {
        if (task == null) return;
        if (TextUtils.isEmpty(task.originUrl)) return;
        if (TextUtils.isEmpty(task.filename)) return;
        if (TextUtils.isEmpty(task.filePath)) return;

        final String dirPath = new File(task.filePath).getParent();
        task.downloadId = PRDownloader
                .download(task.originUrl, dirPath, task.filename)
                .build()
                .setOnStartOrResumeListener(() -> {
                    TMELog.d(TAG, "onStartOrResume: downloadId:" + task.getSampleStr());
                    task.state = DownloadTask.TGATaskState.Downloading;
                })
                .setOnCancelListener(() -> {
                    TMELog.d(TAG, "onCancel: downloadId:" + task.getSampleStr());
                    task.state = DownloadTask.TGATaskState.Canceled;
                    moveTaskToCompleted(task);
                    scheduleTask();
                })
                .setOnPauseListener(() -> {
                    TMELog.d(TAG, "onPause: downloadId:" + task.getSampleStr());
                    task.state = DownloadTask.TGATaskState.Pausing;
                })
                .setOnProgressListener(progress -> {
                    if (progress != null) {
                        task.currentBytes = progress.currentBytes;
                        task.totalBytes = progress.totalBytes;
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        TMELog.d(TAG, "onDownloadComplete: " + task.getSampleStr());
                        // Hashing the file is slow, so it runs on the pool. List cleanup and
                        // rescheduling come before notifying, so listeners see the slot already
                        // freed.
                        ThreadPoolManager.getInstance().executeRunnable(() -> {
                                    task.state = DownloadTask.TGATaskState.Completed;
                                    task.completeTimeMs = System.currentTimeMillis();
                                    try {
                                        task.md5 = ("" + MD5.bufferToString(MD5.digest(new File(task.filePath)))).toUpperCase();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    moveTaskToCompleted(task);
                                    scheduleTask();
                                    task.notifyCallbacks(0,"success");
                                }
                        );
                    }

                    @Override
                    public void onError(com.tencent.tmes.downloader.netcore.Error error) {
                        TMELog.d(TAG, "onError: " + task.getSampleStr() + " ResponseCode: " + error.getResponseCode() + " ErrorMessage: " + error.getServerErrorMessage());
                        task.state = DownloadTask.TGATaskState.Error;
                        moveTaskToCompleted(task);
                        scheduleTask();

                        // 0 becomes -1 so an error never reaches callbacks with the success code
                        // 0. Examples: 404 gives "资源不存在(404)", 503 gives "服务器异常(503)", and 0 gives
                        // "未知错误(-1)".
                        int responseCode = error.getResponseCode();
                        if (responseCode == 0) {
                            responseCode = -1;
                        }
                        String errorMsg;
                        if (responseCode >= 400 && responseCode < 500) {
                            errorMsg = "资源不存在";
                        } else if (responseCode >= 500 && responseCode < 600) {
                            errorMsg = "服务器异常";
                        } else {
                            errorMsg = "未知错误";
                        }

                        task.notifyCallbacks(responseCode, errorMsg + "(" + responseCode + ")");
                    }
                });
        // Set again after start so the task reads Downloading once the request is built, even if
        // the start listener has not fired yet.
        task.state = DownloadTask.TGATaskState.Downloading;
    }

    private synchronized void printCurrentLists() {
        TMELog.d(TAG, "printCurrentLists, downloadingTaskList:" + downloadingTaskList.size()
                + ", waitingTaskList:" + waitingTaskList.size()
                + ", completedTaskList:" + completedTaskList.size());
    }

}
