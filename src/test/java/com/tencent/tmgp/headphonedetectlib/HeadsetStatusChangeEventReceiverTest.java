/*
 * Replays a sequence of headset broadcasts through Start's command replay. After each one it
 * records AudioSetStatus's wired and Bluetooth flags as "wired/bluetooth" and compares the six
 * results in order.
 */
package com.tencent.tmgp.headphonedetectlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class HeadsetStatusChangeEventReceiverTest {

    @Test
    public void headsetBroadcastsUpdateAudioStatus() throws Exception {
        Start.launch();
        String[] a = HeadsetStatusChangeEventReceiver.HEADPHONE_ACTIONS;
        String bt = "android.bluetooth.headset.extra.STATE", profile = "android.bluetooth.profile.extra.STATE";
        // Each row is an action, an extra name and its value. The third row has no extra name,
        // which still turns wired off (false/true). The profile action with 1 and then 2 turns
        // Bluetooth off and then on again.
        String[][] sends = {{a[0], "state", "1"}, {a[1], bt, "2"}, {a[0], null, "0"}, {a[2], profile, "1"},
                {a[2], profile, "2"}, {a[1], bt, "0"}};
        List<String> states = new ArrayList<>();
        for (String[] s : sends) {
            // A null extra name is concatenated as the text "null" in the command.
            Start.replay("misc.MiscHost.broadcast " + s[0] + " " + s[1] + " " + s[2]);
            states.add(AudioSetStatus.isWiredHeadphoneOn() + "/" + AudioSetStatus.isBluetoothHeadsetOn());
        }
        assertEquals(List.of("true/false", "true/true", "false/true", "false/false", "false/true", "false/false"), states);
    }
}
