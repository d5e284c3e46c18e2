// Stand-in for Tencent's danmaku library (a DanmakuFlameMaster fork, outside code): a plain view that keeps the items it is given on a clock and draws nothing.
package com.tencent.tme.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.tencent.tme.danmaku.controller.DrawHandler;
import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.tme.danmaku.danmaku.model.android.DanmakuContext;
import com.tencent.tme.danmaku.danmaku.model.android.Danmakus;
import com.tencent.tme.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Danmakus items = new Danmakus();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean paused = true;
    private long clockBase;
    private long pausedAt;

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        items.addAll(parser.getDanmakus());
        handler.post(() -> {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        clockBase = SystemClock.uptimeMillis();
        paused = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void pause() {
        if (!paused) {
            pausedAt = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            clockBase = SystemClock.uptimeMillis() - pausedAt;
            paused = false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void clear() {
        items.clear();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        items.clear();
        prepared = false;
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        items.clear();
    }

    public long getCurrentTime() {
        return paused ? pausedAt : SystemClock.uptimeMillis() - clockBase;
    }

    public void addDanmaku(BaseDanmaku item) {
        long now = getCurrentTime();
        items.removeIf(d -> d.duration != null && d.time + d.duration.value < now);
        items.add(item);
    }
}
