/*
 * Download task list in priority order: high-priority tasks first, then the rest, each group in
 * the order added. Compound steps lock on the list itself, the monitor that
 * Collections.synchronizedList also uses for single calls, so a check and its following change
 * cannot be split by another thread.
 */
package com.tencent.tmes.downloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按优先级排序的任务列表：高优先级在前，同优先级按加入顺序
 */
class SortedTaskList {

    private final List<DownloadTask> tasks = Collections.synchronizedList(new ArrayList<>());

    public boolean add(DownloadTask task) {
        if (task == null) {
            return false;
        }
        synchronized (tasks) {
            // Null or an equal task already present is refused with false.
            if (tasks.contains(task)) {
                return false;
            }
            int index = tasks.size();
            // Normal tasks append at the end; a high task goes after the last leading high task,
            // so [H1, H2, N1] plus H3 gives [H1, H2, H3, N1].
            if (task.priority == DownloadTask.TGATaskPriority.PRIORITY_HIGH) {
                index = 0;
                while (index < tasks.size() && tasks.get(index).priority == DownloadTask.TGATaskPriority.PRIORITY_HIGH) {
                    index++;
                }
            }
            tasks.add(index, task);
            return true;
        }
    }

    public boolean remove(DownloadTask task) {
        return tasks.remove(task);
    }

    public void clear() {
        tasks.clear();
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public int size() {
        return tasks.size();
    }

    public DownloadTask first() {
        synchronized (tasks) {
            // The empty check and get share one lock, so a remove between them cannot make get(0)
            // throw.
            return tasks.isEmpty() ? null : tasks.get(0);
        }
    }

    public DownloadTask getTaskByUrl(String url) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                // A null url never matches; the first match in list order wins.
                if (task.originUrl != null && task.originUrl.equals(url)) {
                    return task;
                }
            }
        }
        return null;
    }

    public int getHighTaskCount() {
        return countByPriority(DownloadTask.TGATaskPriority.PRIORITY_HIGH);
    }

    public int getNormalTaskCount() {
        return countByPriority(DownloadTask.TGATaskPriority.PRIORITY_NORMAL);
    }

    private int countByPriority(DownloadTask.TGATaskPriority priority) {
        int count = 0;
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (task.priority == priority) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 遍历时需对返回的列表加锁
     */
    public List<DownloadTask> getTasks() {
        // Returns the live list, not a copy, so changes made through it bypass the ordering that
        // add keeps.
        return tasks;
    }
}
