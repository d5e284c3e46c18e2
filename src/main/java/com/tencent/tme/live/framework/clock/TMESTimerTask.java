/*
 * Process-wide singleton that drives a one-second tick shared by registered TimerHandlers. start()
 * lazily creates a Timer and schedules one repeating task whose first run comes 1000 ms later;
 * each run calls track() on every handler, on the Timer's background thread. stop() cancels the
 * timer and then calls finish() on every handler while keeping them registered. release() cancels
 * the timer and drops all handlers without calling finish(). The copy-on-write list lets handlers
 * be added or removed during a tick without disturbing the iteration.
 */
package com.tencent.tme.live.framework.clock;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TMESTimerTask {
    private static final int INTERVAL = 1000;
    private Timer mTimer;
    private TimeCountTask mTimeCountTask;

    private final List<TimerHandler> mTimerHandlers = new CopyOnWriteArrayList<>();

    private static volatile TMESTimerTask sInstance;

    public static TMESTimerTask getInstance() {
        if (sInstance == null) {
            synchronized (TMESTimerTask.class) {
                if (sInstance == null) {
                    sInstance = new TMESTimerTask();
                }
            }
        }
        return sInstance;
    }

    /**
     * Calling start again while it is running changes nothing, since both fields are already set.
     * After stop() or release() nulls them, a fresh Timer is created, because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    public void start() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimeCountTask == null) {
            mTimeCountTask = new TimeCountTask();
            mTimer.schedule(mTimeCountTask, INTERVAL, INTERVAL);
        }
    }

    public void stop() {
        reset();
        finish();
    }

    public void release() {
        reset();
        mTimerHandlers.clear();
    }

    private void reset(){
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimeCountTask != null) {
            mTimeCountTask.cancel();
            mTimeCountTask = null;
        }
    }

    public void addTimerHandler(TimerHandler handler) {
        mTimerHandlers.add(handler);
    }

    public void removeTimerHandler(TimerHandler handler) {
        mTimerHandlers.remove(handler);
    }

    private void track() {
        for (TimerHandler handler : mTimerHandlers) {
            handler.track();
        }
    }

    private void finish() {
        for (TimerHandler handler : mTimerHandlers) {
            handler.finish();
        }
    }

    private class TimeCountTask extends TimerTask {

        @Override
        public void run() {
            track();
        }
    }
}
