/*
 * Runs SamplePlayerView with a TMESSamplePlayer, a VideoReportImpl and a VideoStateCtrl inside a
 * RoomHost. It checks the codes player.doPlay returns and what the view's state layer shows for
 * each. calls records the state callbacks so the test can wait for onPlay. The steps are: no room,
 * a room that plays, pause and resume, no network, and offline mode. Each step first reads the
 * code straight from doPlay and then calls view.play.
 */
package com.tencent.tme.live.player.playerview.ui;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.player.playerview.player.PlayerErrConstants;
import com.tencent.tme.live.player.playerview.player.TMESSamplePlayer;
import com.tencent.tme.live.player.playerview.policy.IPlayerNetworkPolicy;
import com.tencent.tme.live.player.playerview.policy.IPolicyCallback;
import com.tencent.tme.live.player.playerview.report.VideoReportImpl;
import com.tencent.tme.live.player.playerview.state.VideoStateCtrl;
import com.tencent.tme.live.room.RoomHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SamplePlayerViewTest {
    /**
     * Filled by the anonymous state callback, and cleared before resume so the second wait needs a
     * fresh play.
     */
    private final List<String> calls = new ArrayList<>();

    /** The pop TV's policy: plays on Wi-Fi, and on mobile data once the user accepted. */
    private static class Policy implements IPlayerNetworkPolicy {
        boolean accepted;

        public void handleNetworkChanged(int type, IPolicyCallback cb) {
            // Type 3 pauses. Type 1 refuses until markUserIgnored4GWarning sets accepted. Any
            // other type resumes.
            if (type == 3) cb.onPause(); else if (type == 1 && !accepted) cb.cannotPlayOnMobileNetwork(); else cb.onResumePlay();
        }

        public boolean mobileNetworkPlayEnabled() {
            return accepted;
        }

        public void markUserIgnored4GWarning() {
            accepted = true;
        }
    }

    /** The sample player plays a room and answers PlayerErrConstants codes, shown by its state layer. */
    @Test
    public void playsRoomAndReportsErrorCodes() throws Exception {
        RoomHost host = new RoomHost();
        SamplePlayerView view = new SamplePlayerView(host.activity);
        host.container.addView(view);
        // Built as PopTvPalyerManager builds it.
        VideoReportImpl report = new VideoReportImpl();
        TMESSamplePlayer player = new TMESSamplePlayer(host.activity);
        player.setVideoReport(report);
        view.setActivity(host.activity);
        view.addSubModulePlayer(player);
        view.addSubModuleReport(report);
        view.setPlayerStateCallback(new IPlayerStateCallback() {
            public void onFailed() { calls.add("failed"); }
            public void onStop() { calls.add("stop"); }
            public void onPlay() { calls.add("play"); }
            public void missValidateStreamInfo() { calls.add("miss"); }
        });
        VideoStateCtrl stateCtrl = new VideoStateCtrl();
        stateCtrl.setPlayerNetworkPolicy(new Policy());
        view.addSubModuleStateCtrl(stateCtrl);
        TextView warn = view.findViewById(R.id.txt_warn);

        // Without a room the player returns PLAYER_ROOM_INFO_NULL, and view.play shows the generic
        // retry text for it.
        assertEquals(PlayerErrConstants.PLAYER_ROOM_INFO_NULL, player.doPlay());
        view.play();
        assertEquals("Playback failed, tap to retry", warn.getText().toString());

        view.setRoom(RoomHost.room("pop-vid", 1));
        view.play();
        // The test waits for onPlay instead of asserting right after play, and then expects the
        // state layer to be gone.
        RoomHost.waitFor(() -> calls.contains("play"));
        assertEquals(View.GONE, view.findViewById(R.id.state_layout).getVisibility());
        assertEquals("pop-vid", player.getCurRoomInfo().vid);

        view.onActivityPaused();
        // After onActivityPaused, the player refuses with PLAYER_BACKGROUND until the activity
        // resumes.
        assertEquals(PlayerErrConstants.PLAYER_BACKGROUND, player.doPlay());
        calls.clear();
        // Resume restarts playback without another view.play.
        view.onActivityResume();
        RoomHost.waitFor(() -> calls.contains("play"));
        assertEquals(View.GONE, view.findViewById(R.id.state_layout).getVisibility());

        RoomHost.network(-1);
        // RoomHost.network(-1) leaves no usable network, so doPlay returns
        // PLAYER_NETWORK_UNAVAILABLE.
        assertEquals(PlayerErrConstants.PLAYER_NETWORK_UNAVAILABLE, player.doPlay());
        view.play();
        assertEquals("No network connection", warn.getText().toString());
        // Restores Wi-Fi so the next step checks offline mode alone.
        RoomHost.network(ConnectivityManager.TYPE_WIFI);
        // Offline: only the pause image layer stays, the retry icon keeps its place.
        view.setStreamOfflineMode(true);
        assertEquals(PlayerErrConstants.PLAYER_PLAYER_OFFLINE_MODE, player.doPlay());
        view.play();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.img_state).getVisibility());
        // Releases the view before the host closes.
        view.release();
        host.close();
    }
}
