/*
 * Turns connectivity-change and screen-off system broadcasts into NotifyEvent publications:
 * "netStateChange" carries the network state and "screenOff" carries nothing. One receiver does
 * this work, and register() and unRegister() attach it to and detach it from the Globals context.
 * A connectivity broadcast that repeats the previous state within 2000 ms of the previous one is
 * dropped.
 */
package com.tencent.tme.live.framework.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.NetUtils;

//处理 网络状态切换事件 延伸之后可以处理其他广播
public class BroadcastManager {
    private static final String TAG = "BroadcastManager";
    private static BroadcastManager mInstance;
    private static final long mPeriod = 2000L;
    private long lastBroadCastTime = System.currentTimeMillis();
    /**
     * Starts at -1, and lastBroadCastTime starts at construction time. The first broadcast is
     * therefore published unless its state is -1 and it arrives within 2000 ms of construction.
     */
    private int lastBroadCastNetState = -1;

    public static synchronized BroadcastManager getInstance() {
        if (mInstance == null) {
            mInstance = new BroadcastManager();
        }
        return mInstance;
    }

    public void register() {
        Context context = Globals.getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(mNetStateChangeReceiver, filter);
        }
    }

    /**
     * Must pair with an earlier register() on the same context, because Android's
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public void unRegister() {
        Context context = Globals.getContext();
        if (context != null) {
            context.unregisterReceiver(mNetStateChangeReceiver);
        }
    }

    private final BroadcastReceiver mNetStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int state = NetUtils.netWorkStatus(context);
                    TMELog.d(TAG, "mNetStateChangeReceiver---" + state);
                    // The previous time and state are copied out before being overwritten, and the
                    // fields are updated even for a dropped broadcast. Example: state 1 at 0 ms,
                    // then 1 again at 1500 ms is dropped. Another 1 at 3000 ms is also dropped,
                    // being 1500 ms after the dropped one. A change of state is never dropped.
                    long currentTime = lastBroadCastTime;
                    int currentBroadCastState = lastBroadCastNetState;
                    lastBroadCastTime = System.currentTimeMillis();
                    lastBroadCastNetState = state;
                    // 屏蔽重复的广播
                    if (currentBroadCastState == state && System.currentTimeMillis() - currentTime < mPeriod) {
                        TMELog.e(TAG, "重复的广播 " + " state = " + state);
                        return;
                    }
                    NotifyEvent.publish("netStateChange", state);
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    TMELog.d(TAG, "mNetStateChangeReceiver---screen off");
                    NotifyEvent.publish("screenOff");
                } else {
                    TMELog.d(TAG, "other system broadcast");
                }
            } catch(Exception e) {
                // Any exception, including the one from an intent without an action, is logged
                // here and not rethrown from onReceive.
                TMELog.e(TAG, "handle broadcast exception " + e.getMessage());
            }
        }
    };
}
