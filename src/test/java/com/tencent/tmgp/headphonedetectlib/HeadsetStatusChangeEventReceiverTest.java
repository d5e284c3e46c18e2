package com.tencent.tmgp.headphonedetectlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class HeadsetStatusChangeEventReceiverTest {

    private static void send(String action, String extra, int value) {
        Intent intent = new Intent(action);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetBroadcastsUpdateAudioStatus() throws Exception {
        Start.launch();
        String[] a = HeadsetStatusChangeEventReceiver.HEADPHONE_ACTIONS;
        send(a[0], "state", 1);
        assertTrue(AudioSetStatus.isWiredHeadphoneOn());
        send(a[0], null, 0);
        assertFalse(AudioSetStatus.isWiredHeadphoneOn());

        send(a[1], "android.bluetooth.headset.extra.STATE", 2);
        assertTrue(AudioSetStatus.isBluetoothHeadsetOn());
        send(a[2], "android.bluetooth.profile.extra.STATE", 1);
        assertFalse(AudioSetStatus.isBluetoothHeadsetOn());
        send(a[2], "android.bluetooth.profile.extra.STATE", 2);
        assertTrue(AudioSetStatus.isBluetoothHeadsetOn());
        send(a[1], "android.bluetooth.headset.extra.STATE", 0);
        assertFalse(AudioSetStatus.isBluetoothHeadsetOn());
    }
}
