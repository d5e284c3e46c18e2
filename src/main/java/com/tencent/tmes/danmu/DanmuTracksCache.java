/*
 * Assigns incoming danmu entries to horizontal tracks. Each track is a FIFO of the item views
 * currently on it, and pending entries wait in a bounded list. postToWaitingQueue inserts an entry
 * and calls pollCache, which picks the first free track for the current show type and hands the
 * head entry, with that track index, to OnPoolDanmuListener. pollCache adds nothing to a track
 * itself; views enter a track through add. A track counts as free once its newest view is fully
 * shown and the track fits inside the DanmuView height.
 */
package com.tencent.tmes.danmu;

import com.tencent.tme.log.TMELog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

class DanmuTracksCache {
    private static final String TAG = "astonyang|DanmuTracksCache";
    /**
     * The constructor argument replaces this value and one list is created per line there.
     */
    private int maxLines = 2;// 最大轨迹数
    /**
     * Only postToWaitingQueue enforces this cap.
     */
    private int maxWaitingCount = 20;// 轨迹池最大弹幕缓存数
    private ArrayList<LinkedList<DanmuItemView>> trackLines = new ArrayList<>(maxLines);// 轨迹池列表
    /**
     * Entries that are not yet shown; the head is polled first.
     */
    private final LinkedList<DanmuData> waitingQueue = new LinkedList<>();
    private DanmuView danmuView;
    private OnPoolDanmuListener onPoolDanmuListener;

    public DanmuTracksCache(DanmuView danmuView, int maxLines, int maxWaitingCount, OnPoolDanmuListener onPoolDanmuListener) {
        this.danmuView = danmuView;
        this.maxLines = maxLines;
        this.maxWaitingCount = maxWaitingCount;
        this.onPoolDanmuListener = onPoolDanmuListener;

        trackLines.clear();
        // The track count is fixed here, and later index checks reject anything outside 0 to
        // maxLines - 1.
        for (int i = 0 ; i < maxLines ; i++) {
            trackLines.add(new LinkedList<DanmuItemView>());
        }
    }

    public void setOnPoolDanmuListener(OnPoolDanmuListener onPoolDanmuListener) {
        this.onPoolDanmuListener = onPoolDanmuListener;
    }

    /*
    ************************************************************
                      轨迹控制
    ************************************************************
    */
    /**
     * 获取轨迹列表
     */
    public Queue<DanmuItemView> getTrackQueue(int index) {
        if (index < 0 || index >= trackLines.size()) {// 如果超过轨道池数量
            return null;
        }
        return trackLines.get(index);
    }

    /**
     * Appends the view as the newest on the track; returns false for an unknown index.
     */
    public boolean add(int index, DanmuItemView danmuItemView) {
        Queue<DanmuItemView> trackQueue = getTrackQueue(index);
        if (trackQueue == null) {
            return false;
        }
        return trackQueue.add(danmuItemView);
    }

    /**
     * Returns false when the index is unknown or the view is not on that track.
     */
    public boolean remove(int index, DanmuItemView danmuItemView) {
        Queue<DanmuItemView> trackQueue = getTrackQueue(index);
        if (trackQueue == null) return false;
        return trackQueue.remove(danmuItemView);
    }

    /**
     * Returns the oldest view on the track, or null when the track is empty or the index is
     * unknown.
     */
    public DanmuItemView getFirstDanmuView(int index) {
        Queue<DanmuItemView> trackQueue = getTrackQueue(index);
        if (trackQueue != null) {
            return trackQueue.peek();
        }
        return null;
    }

    /*
    ************************************************************
                      弹幕池
    ************************************************************
    */
    /**
     * 把弹幕加入等待池中，并尝试触发弹幕池拉取弹幕,由拉取的轨迹来控制位置
     */
    public void postToWaitingQueue(DanmuData danmuData, boolean toHead) {
        // Example: with a cap of 20 and 20 entries waiting, the tail entry is dropped first, even
        // when the new entry goes to the head, so the list stays at 20.
        if (waitingQueue.size() >= maxWaitingCount) {//如果等待池达到最大等待池数量，则移除队尾的一个缓存弹幕
            waitingQueue.removeLast();
        }
        if (toHead){//优先插到第一位，然后触发拉取更新
            waitingQueue.addFirst(danmuData);
        } else {
            waitingQueue.addLast(danmuData);
        }
        // At most one entry is placed per call; the rest wait for a later pollCache call.
        pollCache();
    }


    public void clearWaitingQueue(){
        waitingQueue.clear();
    }

    /**
     * Changes the size of entries not yet shown; views already on tracks keep their own size.
     */
    public void setTextSizeInWaitingQueue(int textSize){
        for (DanmuData data : waitingQueue) {
            if(data != null){
                data.textSize = textSize;
            }
        }
    }

    /**
     * 从列表中获取数据 并回调
     */
    public void pollCache() {
        // Nothing is placed when there is no DanmuView, when it reports isInit, or when nothing is
        // waiting.
        if (danmuView == null || danmuView.isInit || waitingQueue.isEmpty()) {
            return;
        }
        final int trackIndex = getSizeTypeTrackIndex();
        if (trackIndex == -1) {
            return;
        }
        // The entry is polled only after a track is found, so it stays queued when every track is
        // busy.
        DanmuData trackData = waitingQueue.poll();
        if (trackData == null) {
            return;
        }
        if (onPoolDanmuListener != null) {
            onPoolDanmuListener.onPoll(trackIndex, trackData, this);
        }
    }

    /**
     * 找到合适的轨迹
     */
    private int getTrackIndex() {
        int trackIndex = -1;
        for (int i = 0; i < trackLines.size(); i++) {
            final boolean isOutOfBounds = isOutOfBounds(i);
            final LinkedList<DanmuItemView> trackQueue = trackLines.get(i);
            final DanmuItemView lastItem = trackQueue.isEmpty() ? null : trackQueue.getLast();
            if ((lastItem == null || lastItem.isAllShown()) && !isOutOfBounds) {
                trackIndex = i;
                break;
            }
        }
        return trackIndex;
    }

    /**
     * Walks the tracks from index 0 and returns the first one that passes every check, or -1. TOP
     * uses tracks below getCurrentShowTypeLines, and BOTTOM uses indexes from canShow minus
     * showLines up to canShow minus 1. Example: with 6 tracks, canShow 5 and showLines 2, TOP
     * allows tracks 0 and 1 and BOTTOM allows tracks 3 and 4.
     */
    private int getSizeTypeTrackIndex() {
        try {
            int trackIndex = -1;
            for (int i = 0; i < trackLines.size(); i++) {
                if (danmuView == null) {
                    continue;
                }
                if (i >= danmuView.getCurrentCanShowTypeLines()) {
                    continue;
                }
                if (danmuView.showType == ShowType.TOP && i >= danmuView.getCurrentShowTypeLines()) {
                    continue;
                }
                if (danmuView.showType == ShowType.BOTTOM && i < (trackLines.size() - danmuView.getCurrentShowTypeLines() - (trackLines.size() - danmuView.getCurrentCanShowTypeLines()))) {
                    continue;
                }
                final boolean isOutOfBounds = isOutOfBounds(i);
                final LinkedList<DanmuItemView> trackQueue = trackLines.get(i);
                final DanmuItemView lastItem = trackQueue.isEmpty() ? null : trackQueue.getLast();
                if (lastItem == null || lastItem.isAllShown()) {
                    boolean canShow = true;
                    // When the track's newest item is marked needMultilineCheck, the newest items
                    // on the previous track (checked only when its index is above 0) and on the
                    // next track must also be fully shown.
                    if (lastItem != null && lastItem.danmuData != null && lastItem.danmuData.needMultilineCheck) {
                        final int prePosition = i - 1;
                        final int nextPosition = i + 1;
                        final LinkedList<DanmuItemView> preTrackQueue;
                        final DanmuItemView preTrackQueueLastItem;
                        if (prePosition > 0 && prePosition < trackLines.size()) {
                            preTrackQueue = trackLines.get(prePosition);
                            preTrackQueueLastItem = preTrackQueue.isEmpty() ? null : preTrackQueue.getLast();
                            if (preTrackQueueLastItem != null && !preTrackQueueLastItem.isAllShown()) {
                                canShow = false;
                            }
                        }
                        if (canShow) {
                            if (nextPosition < trackLines.size()) {
                                final LinkedList<DanmuItemView> nextTrackQueue = trackLines.get(nextPosition);
                                final DanmuItemView nextTrackQueueLastItem = nextTrackQueue.isEmpty() ? null : nextTrackQueue.getLast();
                                if (nextTrackQueueLastItem != null && !nextTrackQueueLastItem.isAllShown()) {
                                    canShow = false;
                                }
                            }
                        }
                    }
                    if (!canShow) {
                        continue;
                    }
                    // A free track that falls outside the view's height is skipped, and the loop
                    // goes on.
                    if (!isOutOfBounds) {
                        trackIndex = i;
                        break;
                    }
                }
            }
            return trackIndex;
        } catch (Exception e) {
            TMELog.d(TAG, "getSizeTypeTrackIndex is Exception" + e.getMessage());
            return -1;
        }
    }

    private int getTrackIndexReverse() {
        int trackIndex = -1;
        for (int i = trackLines.size() - 1; i >= 0; i--) {
            final LinkedList<DanmuItemView> trackQueue = trackLines.get(i);
            final DanmuItemView lastItem = trackQueue.isEmpty() ? null : trackQueue.getLast();
            if (lastItem == null || lastItem.isAllShown()) {
                trackIndex = i;
                break;
            }
        }
        return trackIndex;
    }

    /**
     * Tests whether the track's bottom edge passes the content bottom, using the latest item
     * height for every row; with no DanmuView every track counts as out of bounds. Example: with a
     * height of 40, spacing of 10, paddingTop 0 and track 3, 3 × 50 + 40 = 190, which exceeds a
     * 180 px content height.
     */
    private boolean isOutOfBounds(int trackIndex) {
        if (danmuView == null) {
            return true;
        }
        final int latestItemViewHeight = danmuView.latestItemViewHeight;
        final float danmuItemVerticalSpace = danmuView.danmuItemVerticalSpace;
        final boolean result = trackIndex * (danmuItemVerticalSpace + latestItemViewHeight) + danmuView.getPaddingTop() + latestItemViewHeight > danmuView.getMeasuredHeight() - danmuView.getPaddingBottom();
        return result;
    }

    /**
     * Returns the live list, so the caller's changes affect pending entries directly.
     */
    public LinkedList<DanmuData> getWaitingQueue() {
        return waitingQueue;
    }

    /**
     * Appends entries in order without applying maxWaitingCount and without calling pollCache.
     */
    public void addWaitingQueueData(LinkedList<DanmuData> queue) {
        if (queue != null && queue.size() > 0) {
            waitingQueue.addAll(queue);
        }
    }

    /**
     * Marks every view currently on any track, so that later selections check neighbouring tracks
     * before using a track whose newest view is marked.
     */
    public void setTrackLinesNeedMultilineCheck() {
        for (int i = 0; i < trackLines.size(); i++) {
            final LinkedList<DanmuItemView> trackQueue = trackLines.get(i);
            for (DanmuItemView danmuItemView : trackQueue) {
                if (danmuItemView != null && danmuItemView.danmuData != null) {
                    danmuItemView.danmuData.needMultilineCheck = true;
                }
            }
        }
    }

    /**
     * Receives each polled entry together with the chosen track index and this cache.
     */
    public interface OnPoolDanmuListener {
        void onPoll(final int trackIndex, final DanmuData trackData, final DanmuTracksCache danmuTracksCache);
    }
}
