package com.tencent.tmes.danmu;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Track engine: items wait in DanmuTracksCache until a track is free, then a DanmuItemView crosses
 * the view on that track by translationX and is recycled when it leaves. Tracks run from the top,
 * each item height plus danmuItemVerticalSpace apart; ShowType and the two line counts limit which
 * tracks are used.
 */
public class DanmuView extends FPSFrameLayout {
    private static final int MAX_WAITING_COUNT = 20;
    /** Time an item takes to cross a view of its own width at speed factor 1. */
    private static final long BASE_CROSS_DURATION = 7000L;

    /** True while the tracks are being rebuilt; nothing is dispatched then. */
    boolean isInit = false;
    ShowType showType = ShowType.FULL;
    int latestItemViewHeight = 0;
    float danmuItemVerticalSpace = 0;

    private DanmuTracksCache tracksCache;
    private final LinkedList<DanmuData> pending = new LinkedList<>();
    private final List<DanmuItemView> recycled = new ArrayList<>();
    private boolean enable = true;
    private float scrollSpeedFactor = 1f;
    private int currentShowTypeLines = Integer.MAX_VALUE;
    private int currentCanShowTypeLines = Integer.MAX_VALUE;

    private final DanmuTracksCache.OnPoolDanmuListener onPoll = new DanmuTracksCache.OnPoolDanmuListener() {
        @Override
        public void onPoll(int trackIndex, DanmuData trackData, DanmuTracksCache cache) {
            showOnTrack(trackIndex, trackData, cache);
        }
    };

    public DanmuView(Context context) {
        super(context);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
    }

    public void setDanmuItemVerticalSpace(float space) {
        danmuItemVerticalSpace = space;
    }

    public float getDanmuItemVerticalSpace() {
        return danmuItemVerticalSpace;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setCurrentShowTypeLines(int lines) {
        currentShowTypeLines = lines;
    }

    public int getCurrentShowTypeLines() {
        return currentShowTypeLines;
    }

    public void setCurrentCanShowTypeLines(int lines) {
        currentCanShowTypeLines = lines;
    }

    public int getCurrentCanShowTypeLines() {
        return currentCanShowTypeLines;
    }

    /**
     * Builds maxLines empty tracks; items still waiting (or added before) move to the new cache.
     */
    public void initMaxTrackLines(int maxLines) {
        isInit = true;
        clearAllDanmu();
        LinkedList<DanmuData> waiting = new LinkedList<>(pending);
        pending.clear();
        if (tracksCache != null) {
            waiting.addAll(tracksCache.getWaitingQueue());
        }
        tracksCache = new DanmuTracksCache(this, Math.max(maxLines, 0), MAX_WAITING_COUNT, onPoll);
        tracksCache.addWaitingQueueData(waiting);
        isInit = false;
        tracksCache.pollCache();
    }

    /**
     * Waiting items take the new size; items on screen keep theirs, so the neighbour tracks are
     * checked before a new item goes next to them.
     */
    public void setSizeTypeChange(int textSize) {
        for (DanmuData data : pending) {
            data.textSize = textSize;
        }
        if (tracksCache != null) {
            tracksCache.setTextSizeInWaitingQueue(textSize);
            tracksCache.setTrackLinesNeedMultilineCheck();
        }
    }

    public void addDanmu(DanmuData data) {
        if (!enable || data == null) {
            return;
        }
        if (tracksCache == null) {
            pending.add(data);
            return;
        }
        // Higher priority items (own and operation messages) jump the queue.
        tracksCache.postToWaitingQueue(data, data.priority > 0);
    }

    public void clearWaitingTask() {
        pending.clear();
        if (tracksCache != null) {
            tracksCache.clearWaitingQueue();
        }
    }

    public void clearAllDanmu() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof DanmuItemView) {
                recycle((DanmuItemView) child);
            }
        }
    }

    /**
     * A tap on an item that allows holding stops it and shows its menu; a tap on a held item
     * releases it. Returns whether an item took the tap.
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!(child instanceof DanmuItemView)) {
                continue;
            }
            final DanmuItemView item = (DanmuItemView) child;
            float x = e.getX() - item.getTranslationX();
            float y = e.getY() - item.getTranslationY();
            if (!item.isTapToHoldEnable || x < 0 || y < 0 || x > item.getWidth() || y > item.getHeight()) {
                continue;
            }
            if (item.getTag() == Boolean.TRUE) {
                item.setTag(null);
                item.setHoldState(false, view -> {
                    recycle(view);
                    return null;
                });
            } else {
                item.setTag(Boolean.TRUE);
                item.setHoldState(true, null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFrame(long frameTimeNanos) {
        if (tracksCache != null) {
            tracksCache.pollCache();
        }
    }

    private void showOnTrack(int trackIndex, DanmuData data, DanmuTracksCache cache) {
        int width = getMeasuredWidth();
        final DanmuItemView item = recycled.isEmpty() ? new DanmuItemView(getContext()) : recycled.remove(0);
        item.setData(data, Typeface.DEFAULT, width / 2);
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        item.measure(spec, spec);
        int itemWidth = item.getMeasuredWidth();
        latestItemViewHeight = item.getMeasuredHeight();
        item.trackIndex = trackIndex;
        item.setTranslationY(getPaddingTop() + trackIndex * (latestItemViewHeight + danmuItemVerticalSpace));
        item.mDuration = (long) (BASE_CROSS_DURATION * (width + itemWidth) / Math.max(width, 1) / scrollSpeedFactor);
        int[] range = data.scrollDirection == ScrollDirection.L2R
                ? new int[]{-itemWidth, width} : new int[]{width, -itemWidth};
        item.setTranslationX(range[0]);
        addView(item);
        cache.add(trackIndex, item);
        item.startTranslationAnimator(range, cache::pollCache, this::onTranslationEnd);
    }

    private void onTranslationEnd(Animator animation, DanmuItemView.AnimationState reason, DanmuItemView view) {
        if (reason == DanmuItemView.AnimationState.HOLD) {
            animation.cancel();
            view.showHoldingUI();
            view.showPopMenus(this);
            return;
        }
        recycle(view);
        if (tracksCache != null) {
            tracksCache.pollCache();
        }
    }

    private void recycle(DanmuItemView view) {
        if (tracksCache != null) {
            tracksCache.remove(view.trackIndex, view);
        }
        ViewGroup menu = view.popMenuView;
        if (menu != null && menu.getParent() == this) {
            removeView(menu);
        }
        view.setTag(null);
        view.reset();
        removeView(view);
        recycled.add(view);
    }
}
