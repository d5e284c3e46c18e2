/*
 * Counts ticks from TMESTimerTask and calls onInterval every interval ticks; with interval 5 and
 * one-second ticks, onInterval(5) fires on every fifth tick. finish() reports the ticks counted
 * since the last interval and restarts the count at 0.
 */
package com.tencent.tme.live.framework.clock;

public abstract class TimerHandler {
    public int count = 0;
    private int interval;

    public TimerHandler(int interval) {
        this.interval = interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void track() {
        count++;
        if (count == interval) {
            onInterval(interval);
            // 重置count为0
            count = 0;
        }
    }

    public void finish() {
        onFinish(count);
        count = 0;
    }

    public abstract void onInterval(int interval);

    public abstract void onFinish(int count);
}
