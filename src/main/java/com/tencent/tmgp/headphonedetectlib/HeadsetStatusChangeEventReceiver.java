/*
 * Listens for wired and Bluetooth headset broadcasts and records each resulting connection state
 * in AudioSetStatus.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetStatusChangeEventReceiver extends BroadcastReceiver {
    /**
     * onReceive refers to these actions by index: 0 is the wired plug action, and 1 and 2 are the
     * two Bluetooth headset state actions, so the order matters.
     */
    public static final String[] HEADPHONE_ACTIONS = {"android.intent.action.HEADSET_PLUG", "android.bluetooth.headset.action.STATE_CHANGED", "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            TMALogger.v("HeadsetStatusChangeEventReceiver.onReceive " + intent.getAction());
            if (intent.getAction().equals(HEADPHONE_ACTIONS[0])) {
                // A "state" extra above 0 means plugged in; a missing extra defaults to 0 and is
                // recorded as unplugged.
                AudioSetStatus.setWiredHeadphoneState(intent.getIntExtra("state", 0) > 0);
            }
            if (intent.getAction().equals(HEADPHONE_ACTIONS[1])) {
                // A value of 2 is the Bluetooth profile connected state; any other value,
                // including a missing extra, is recorded as disconnected.
                AudioSetStatus.setBluetoothHeadsetState(intent.getIntExtra("android.bluetooth.headset.extra.STATE", 0) == 2);
            }
            if (intent.getAction().equals(HEADPHONE_ACTIONS[2])) {
                AudioSetStatus.setBluetoothHeadsetState(intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0) == 2);
            }
        }
    }
}
