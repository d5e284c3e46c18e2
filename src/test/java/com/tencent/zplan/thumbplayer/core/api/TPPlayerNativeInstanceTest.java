/*
 * Replays commands against a TPPlayerNativeInstance and compares the native callbacks MiscHost
 * recorded for that class. One test checks that a source with audio settings yields state changes
 * and one audio frame. The other checks that preparing without a source, or with the audio
 * callback turned off, yields no frames.
 */
package com.tencent.zplan.thumbplayer.core.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import misc.MiscHost;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TPPlayerNativeInstanceTest {

    /**
     * Returns the recorded native calls for this class only.
     */
    private static List<String> engineCalls() {
        return MiscHost.engineCalls("TPPlayerNativeInstance");
    }

    @Test
    public void playerStatesAndAudioFramesReachNative() throws Exception {
        Start.launch();
        Start.replay("use misc.ZplanEngine",
                "ZplanEngine.create com.tencent.zplan.thumbplayer.core.api.TPPlayerNativeInstance 7",
                "ZplanEngine.call 7 setDataSourceURL http://127.0.0.1:18080/media/clip.mp4 "
                        + "{\"audioSampleRate\":48000,\"audioFrameSize\":960,\"audioChannelLayout\":3}",
                "ZplanEngine.call 7 prepareAsync", "ZplanEngine.call 7 start", "ZplanEngine.call 7 pause",
                "ZplanEngine.call 7 seekTo 5000", "ZplanEngine.call 7 stop");
        String s = "[native] TPPlayerNativeInstance.onStateChanged(id=7, state=";
        // States 1, 2 and 3 arrive before the audio frame, and 4 and 6 after it, following pause
        // and stop. 960 samples × 2 channels × 2 bytes gives the 3840 bytes.
        assertEquals(List.of(s + "1)", s + "2)", s + "3)",
                "[native] TPPlayerNativeInstance.onAudioFrameOutput(id=7, planes=1, plane0=3840 bytes, size0=3840, "
                        + "format=1, sampleRate=48000, layout=3, pts=0, samples=960, channels=2, first=00 00 00 00)",
                s + "4)", s + "6)"), engineCalls());
    }

    @Test
    public void audioCallbackOffOrNoSourceSendsNoFrames() throws Exception {
        Start.launch();
        Start.replay("use misc.ZplanEngine",
                "ZplanEngine.create com.tencent.zplan.thumbplayer.core.api.TPPlayerNativeInstance 8",
                "ZplanEngine.call 8 prepareAsync");
        // prepareAsync before any data source sends nothing to native.
        assertEquals(List.of(), engineCalls());
        // The first source turns the audio callback off, then an empty source replaces it. Prepare
        // and start still report states 1 to 3, but no audio frame.
        Start.replay("ZplanEngine.call 8 setDataSourceURL http://127.0.0.1:18080/media/clip.mp4 {\"enableAudioCallback\":false}",
                "ZplanEngine.call 8 setDataSourceURL \"\" {}",
                "ZplanEngine.call 8 prepareAsync", "ZplanEngine.call 8 start");
        String s = "[native] TPPlayerNativeInstance.onStateChanged(id=8, state=";
        assertEquals(List.of(s + "1)", s + "2)", s + "3)"), engineCalls());
    }
}
