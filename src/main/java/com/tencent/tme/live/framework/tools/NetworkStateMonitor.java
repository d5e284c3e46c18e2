/*
 * Watches connectivity broadcasts and tells the listener the active network type, or -1 when
 * nothing is connected. It reports only when that value differs from the last one reported. The
 * receiver is built in the constructor but gets nothing until register is called; unregister
 * detaches it and resets the remembered state.
 */
package com.tencent.tme.live.framework.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @Description : 网络动态监听
 */
public class NetworkStateMonitor {
    private boolean isReceiverRegistered = false;
    /**
     * Starts at -2, which matches neither -1 nor a connected type, so the first broadcast after
     * construction is reported whether connected or not.
     */
    private int currentType = -2;//历史网络状态
    private Context context;
    private NetworkStateChangeListener listener;
    private BroadcastReceiver networkChangeReceiver;

    public NetworkStateMonitor(Context context, NetworkStateChangeListener listener) {
        // Holds the application context rather than the caller's, so the receiver's registration
        // is not tied to an activity's lifetime.
        this.context = context.getApplicationContext();
        this.listener = listener;
        initReceiver();
    }

    private void initReceiver() {
        networkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    int type = networkInfo.getType();
                    // Repeated broadcasts for the same type are swallowed here; a change from
                    // Wi-Fi to mobile reports the new type.
                    if (currentType != type) {
                        currentType = type;
                        if (listener != null) {
                            listener.onNetworkConnected(currentType);
                        }
                    }
                } else {
                    if (currentType != -1) {
                        currentType = -1;
                        if (listener != null) {
                            listener.onNetworkConnected(currentType);
                        }
                    }
                }
            }
        };
    }

    /**
     * 绑定
     */
    public void register() {
        // The flag makes repeated register calls without unregister register the receiver only
        // once.
        if (!isReceiverRegistered) {
            IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkChangeReceiver, networkFilter);
            isReceiverRegistered = true;
        }
    }

    /**
     * 解绑
     */
    public void unregister() {
        if (isReceiverRegistered) {
            context.unregisterReceiver(networkChangeReceiver);
            isReceiverRegistered = false;
            // Resets to -1 rather than -2, so after registering again a still-disconnected state
            // is not reported, while any connected network is.
            currentType = -1;
        }
    }

    public interface NetworkStateChangeListener {
        void onNetworkConnected(int type);
    }
}
