/*
 * Robolectric test of SplashManager choosing and playing a launch video. A config file of
 * start|end|file lines in the game's LaunchVideos folder picks the entry whose time window covers
 * now. Without a usable entry, the packaged asset plays, and a video that cannot be opened fails
 * the splash. Each run ends in one callback carrying its fail flag. ShadowMediaPlayer reports 500
 * ms videos and records every player created. The test closes by checking how SurfaceViewRFix
 * behaves without its native libraries.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.evrivel.ue4.surfaceviewfix.SurfaceViewRFix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {
    private final List<String> events = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private Activity activity;

    /** Starts a splash as the engine does; answers its view once its surface exists. */
    private SplashVideoView splash(boolean sizeKnown) {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // The listener records each completion with its fail flag.
        new SplashManager(activity, parent, 1).SetCallbackListener(fail -> events.add("complete fail=" + fail));
        // Idles 200 ms of main-looper time so the splash view gets added to the parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SplashVideoView view = (SplashVideoView) parent.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // The callbacks are copied before being called, so a callback may change the holder's list
        // without breaking the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        if (sizeKnown) {
            // Reports a 32x32 size from the last created player; without this call the size stays
            // unknown.
            view.onVideoSizeChanged(players.get(players.size() - 1), 32, 32);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void playsTodaysConfiguredVideoElseTheAssetAndCompletes() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File folder = new File(activity.getFilesDir(), "UE4Game/nfsonline/nfsonline/Saved/Movies/LaunchVideos");
        folder.mkdirs();
        // The first entry's window ended in 2000, so only the second, running until 2999, covers
        // the current date and picks today.mp4.
        Files.write(new File(folder, "video_config.txt").toPath(), ("2000-01-01 00:00:00|2000-01-02 00:00:00|old.mp4\n"
                + "2000-01-01 00:00:00|2999-01-01 00:00:00|today.mp4\n").getBytes());
        File today = new File(folder, "today.mp4");
        Files.write(today.toPath(), new byte[]{1});

        SplashVideoView view = splash(true);
        assertEquals(DataSource.toDataSource(today.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertEquals(SplashVideoView.STATUS_STARTED, SplashManager.GetSplashVideoState());
        // For the square 32x32 video, the view's height equals the display width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), view.getLayoutParams().height);
        // Idling for the 500 ms length lets playback complete, firing the callback with
        // fail=false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[complete fail=false]", events.toString());

        // no config: the packaged asset opens (else the splash fails); its size never comes, so the
        // 8.5 s timeout completes it
        today.delete();
        splash(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        assertEquals("[complete fail=false, complete fail=false]", events.toString());

        // a video that cannot be opened fails the splash
        Files.write(today.toPath(), new byte[]{1});
        // The shadow player throws on this source, so opening fails and the state becomes
        // STATUS_FAILED.
        ShadowMediaPlayer.addException(DataSource.toDataSource(today.getAbsolutePath()), new IOException("unreadable"));
        splash(false);
        assertEquals(SplashVideoView.STATUS_FAILED, SplashManager.GetSplashVideoState());
        assertEquals("[complete fail=false, complete fail=false, complete fail=true]", events.toString());

        // the SurfaceView fix runs without its native libraries
        SurfaceViewRFix.startSurfaceViewFix(false, false, today.getAbsolutePath());
        assertFalse(SurfaceViewRFix.isSoLoadSuccessful());
        Object listener = new Object();
        // Without the libraries, wrapPositionUpdateListener hands back the very same listener.
        assertSame(listener, SurfaceViewRFix.wrapPositionUpdateListener(1L, listener));
    }
}
