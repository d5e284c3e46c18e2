/*
 * Replays commands that create an SPPlayerNativeInstance with id 9 and drive it through playback.
 * The test checks the "= " results of the calls and the native callbacks MiscHost recorded for
 * that class.
 */
package com.tencent.zplan.superplayer.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import misc.MiscHost;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class SPPlayerNativeInstanceTest {

    @Test
    public void playerStatesEventsAndBgraFramesReachNative() throws Exception {
        Start.launch();
        // The setDataSourceURL JSON sets the audio format (48000 Hz, 960-sample frames, layout 3)
        // that shows up again in the audio frame callback.
        List<String> out = Start.replay("use misc.ZplanEngine",
                "ZplanEngine.create com.tencent.zplan.superplayer.api.SPPlayerNativeInstance 9",
                "ZplanEngine.call 9 setDataSourceURL v0012abc {\"playType\":0,\"mediaFormat\":1,\"mediaDefinition\":4,"
                        + "\"audioSampleRate\":48000,\"audioFrameSize\":960,\"audioChannelLayout\":3}",
                "ZplanEngine.call 9 prepareAsync", "ZplanEngine.call 9 start", "ZplanEngine.call 9 getCurrentPlayerState",
                "ZplanEngine.call 9 pause", "ZplanEngine.call 9 getCurrentPlayerState", "ZplanEngine.call 9 seekTo 3000",
                "ZplanEngine.call 9 switchDefinitionForVid 6 0", "ZplanEngine.call 9 stop",
                "ZplanEngine.call 9 getCurrentPlayerState");
        List<String> results = new ArrayList<>();
        for (String line : out) {
            // Keeps only the non-null return values, so void calls are left out.
            if (line.startsWith("= ") && !line.equals("= null")) {
                results.add(line);
            }
        }
        // The create call echoes the instance. The three getCurrentPlayerState calls, after start,
        // pause and stop, answer 3, 4 and 6.
        assertEquals(List.of("= SPPlayerNativeInstance 9", "= 3", "= 4", "= 6"), results);
        String s = "[native] SPPlayerNativeInstance.";
        // The expected order is two state changes, one video frame, one audio frame, then two
        // events. The sizes agree with each other: 256 stride × 36 rows gives 9216 bytes, and 960
        // samples × 2 channels × 2 bytes gives 3840.
        assertEquals(List.of(s + "nativeOnStateChanged(id=9, state=2, module=0, what=0, extra=0, bundle=)",
                s + "nativeOnStateChanged(id=9, state=3, module=0, what=0, extra=0, bundle=)",
                s + "nativeOnVideoFrameOutput(id=9, planes=1, plane0=9216 bytes, size0=256, format=26, src=64x36, "
                        + "rotation=0, pts=0, dst=64x36, fps=25, stride=256, first=33 22 11 ff)",
                s + "nativeOnAudioFrameOutput(id=9, planes=1, plane0=3840 bytes, size0=3840, format=1, "
                        + "sampleRate=48000, layout=3, pts=0, samples=960, channels=2, first=00 00 00 00)",
                s + "nativeOnEventTrigger(id=9, event=4)", s + "nativeOnEventTrigger(id=9, event=5)"),
                MiscHost.engineCalls("SPPlayerNativeInstance"));
    }
}
