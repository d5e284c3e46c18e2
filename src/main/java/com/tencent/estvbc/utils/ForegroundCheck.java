/*
 * Tracks whether the app is in the foreground through activity lifecycle callbacks, once init has
 * registered it with the Application. Two independent mechanisms run. A counter of started
 * activities invokes notifyGameToForeground or notifyGameToBackground through Shadow.callMethod
 * when it moves to or from zero. A resumed/paused flag with a 500 ms debounce backs isForeground.
 * Lifecycle callbacks arrive on the main thread and the handler posts to the main looper, so the
 * fields are touched from one thread.
 */
package com.tencent.estvbc.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.shadow.common.PluginDataHolder;

import java.util.Map;

public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds a pause must last without a following resume before the foreground flag is
     * cleared.
     */
    private static final int CHECK_DELAY = 500;
    private static final String TAG = "bcsdk__ForegroundCheck";
    private boolean foreground = false, paused = true;
    /**
     * Starts at 1, so a start seen while count is 1 does not notify; a start only notifies after
     * stops have brought count down to 0. The field is public, so other code can change it.
     */
    public int count = 1;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable check;

    private ForegroundCheck() {
    }

    public void init(Application application) {
        try {
            application.registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            L.e(TAG, "init error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void unInit(Application application) {
        try {
            application.unregisterActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            L.e(TAG, "unInit error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static ForegroundCheck getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        L.e(TAG, "onActivityCreated");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        L.d(TAG, "onActivityStarted : " + activity.getLocalClassName() + ", count = " + count);
        // Checked before the increment, so only the start that moves count from 0 to 1 notifies.
        if (count == 0) {
            L.d(TAG, "监听到应用进入前台");
            if (PluginDataHolder.getInstance().broadcastingState != BroadcastingState.BROADCASTING) {
                L.d(TAG, "method notifyGameToForeground, BroadcastingState = " + PluginDataHolder.getInstance().broadcastingState);
            }
            try {
                L.d(TAG, "method notifyGameToForeground real exec");
                // The target class and method are passed by name to Shadow.callMethod with empty
                // params; the callback only logs, and any exception is caught so the lifecycle
                // callback still finishes.
                Shadow.callMethod(activity, "com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil", "notifyGameToForeground", "", new EnterCallback() {

                    @Override
                    public void onShowLoadingView(View view) {
                        L.d(TAG, "method notifyGameToForeground onShowLoadingView ");
                    }

                    @Override
                    public void onCloseLoadingView() {
                        L.d(TAG, "method notifyGameToForeground onCloseLoadingView ");
                    }

                    @Override
                    public void onEnterComplete() {
                        L.d(TAG, "method notifyGameToForeground onEnterComplete ");
                    }

                    @Override
                    public void onEnterError(String s) {
                        L.d(TAG, "method notifyGameToForeground onEnterError :  " + s);
                    }

                    @Override
                    public void onLoadComplete(Map<String, Object> map) {

                    }
                });
            } catch (Exception e) {
                L.e(TAG, "method notifyGameToForeground err, message= " + e.getMessage());
            }
        }
        // Incremented even when the call above fails, which keeps starts and stops balanced.
        ++count;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        L.d(TAG, "onActivityStopped : " + activity.getLocalClassName() + ", count = " + count);
        // Decremented before the check, so the stop that brings count to 0 sends the background
        // notification.
        --count;
        if (count == 0) {
            L.d(TAG, "监听到应用进入后台");
            if (PluginDataHolder.getInstance().broadcastingState != BroadcastingState.BROADCASTING) {
                L.d(TAG, "method notifyGameToBackground, BroadcastingState = " + PluginDataHolder.getInstance().broadcastingState);
            }
            try {
                L.d(TAG, "method finishBroadcasting real exec");
                // Same call pattern as the foreground case, aimed at notifyGameToBackground.
                Shadow.callMethod(activity, "com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil", "notifyGameToBackground", "", new EnterCallback() {

                    @Override
                    public void onShowLoadingView(View view) {
                        L.d(TAG, "method notifyGameToBackground onShowLoadingView ");
                    }

                    @Override
                    public void onCloseLoadingView() {
                        L.d(TAG, "method notifyGameToBackground onCloseLoadingView ");
                    }

                    @Override
                    public void onEnterComplete() {
                        L.d(TAG, "method notifyGameToBackground onEnterComplete ");
                    }

                    @Override
                    public void onEnterError(String s) {
                        L.d(TAG, "method notifyGameToBackground onEnterError :  " + s);
                    }

                    @Override
                    public void onLoadComplete(Map<String, Object> map) {

                    }
                });
            } catch (Exception e) {
                L.e(TAG, "method notifyGameToBackground err, message= " + e.getMessage());
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume cancels any pending check, so moving between two activities, where the new one
        // resumes within 500 ms of the old one pausing, keeps foreground true.
        paused = false;
        foreground = true;
        if (check != null && handler != null) {
            handler.removeCallbacks(check);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (handler == null) return;
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // The runnable clears foreground only if no resume happened in the meantime; for example,
        // a pause at t=0 with no resume leaves isForeground true until t=500 ms.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * True from any resume until a pause has gone 500 ms without a resume; false before the first
     * resume.
     */
    public boolean isForeground() {
        return foreground;
    }

    private static class Holder {
        private static final ForegroundCheck INSTANCE = new ForegroundCheck();
    }
}
