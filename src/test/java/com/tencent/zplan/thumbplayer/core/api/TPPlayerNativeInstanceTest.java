package com.tencent.zplan.thumbplayer.core.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TPPlayerNativeInstanceTest {

    /** Records what the engine's native side would receive. */
    static class Recording extends TPPlayerNativeInstance {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStateChanged(long userContext, int curState) {
            calls.add("state " + userContext + " " + curState);
        }

        @Override
        public void onAudioFrameOutput(long userContext, byte[][] data, int[] size, int format, int sampleRate,
                                       long channelLayout, long ptsMs, int nbSamples, int channels) {
            calls.add("audio " + userContext + " " + data[0].length + " " + size[0] + " " + sampleRate + " "
                    + nbSamples + " " + channels);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerStatesAndAudioFramesReachNative() {
        Recording player = new Recording();
        player.setIdentifier(7);
        TPPlayerNativeMediaOptions options = new TPPlayerNativeMediaOptions();
        options.audioSampleRate = 48000;
        options.audioFrameSize = 960;
        options.audioChannelLayout = 3;
        player.setDataSourceURL("http://127.0.0.1:18080/media/clip.mp4", options);
        player.prepareAsync();
        idle();
        player.start();
        idle();
        player.pause();
        player.seekTo(5000);
        idle();
        assertEquals(5000, player.getCurrentPositionMs());
        player.stop();
        assertEquals(6, player.getCurrentPlayerState());
        assertEquals(List.of("state 7 1", "state 7 2", "state 7 3", "audio 7 3840 3840 48000 960 2",
                "state 7 4", "state 7 6"), player.calls);
    }

    @Test
    public void audioCallbackOffOrNoSourceSendsNoFrames() {
        Recording player = new Recording();
        player.prepareAsync();
        idle();
        assertEquals(List.of(), player.calls);

        TPPlayerNativeMediaOptions options = new TPPlayerNativeMediaOptions();
        options.enableAudioCallback = false;
        player.setDataSourceURL("http://127.0.0.1:18080/media/clip.mp4", options);
        player.setDataSourceURL("", null);
        player.prepareAsync();
        idle();
        player.start();
        idle();
        assertEquals(List.of("state 0 1", "state 0 2", "state 0 3"), player.calls);
    }
}
