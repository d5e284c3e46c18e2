/*
 * Plays rooms through TMESLivePlayerWrapper alone and checks its listener events, the state
 * layout's text and the request the server received. The listener appends event names to events.
 * until clears that list, runs one action and waits for a named event, so each step only sees its
 * own events. stateText returns the warning text in brackets while the state layout is visible,
 * otherwise "".
 */
package com.tencent.tme.live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.player.TMESVideoInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TMESLivePlayerWrapperTest {
    private RoomHost host;
    private TMESLivePlayerWrapper wrapper;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new RoomHost();
        wrapper = new TMESLivePlayerWrapper(host.fragment, host.container, 1);
        wrapper.setPlayerListener(new BasePlayerWrapper.PlayerListener() {
            public void play() { events.add("play"); }
            public void prepared() { events.add("prepared"); }
            public void stop() { events.add("stop"); }
            public void getStreamInfoEnd() { events.add("streamInfo"); }
        });
    }

    @After
    public void tearDown() {
        wrapper.release();
        host.close();
    }

    /**
     * For example, a visible layout showing "No network connection" yields "[No network
     * connection]".
     */
    private String stateText() {
        View layout = host.container.findViewById(R.id.state_layout);
        return layout.getVisibility() == View.VISIBLE
                ? "[" + ((TextView) host.container.findViewById(R.id.txt_warn)).getText() + "]" : "";
    }

    private boolean loading() {
        return host.container.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing before the action means an event from an earlier step can't satisfy the wait.
     */
    private void until(Runnable action, String event) throws Exception {
        events.clear();
        action.run();
        RoomHost.waitFor(() -> events.contains(event));
    }

    /** Play shows loading, fetches the streams, plays; pause/resume/stop and the net states show their texts. */
    @Test
    public void playsRoomAndShowsEachState() throws Exception {
        wrapper.play(RoomHost.room("vid-1", TVChannel.Room.LABEL_LIVE));
        // Loading appears asynchronously, so this polls up to 50 frames, about 800 ms, before
        // asserting.
        for (int i = 0; i < 50 && !loading(); i++) {
            RoomHost.frames(16);
        }
        assertTrue(loading());
        RoomHost.waitFor(() -> events.contains("play") && events.contains("streamInfo"));
        assertEquals("", stateText());
        // The body of the first getStreamInfo request carries the room's vid.
        assertEquals("vid-1", new JSONObject(StandInServer.get().received("core/getStreamInfo").get(0).bodyText()).getString("vid"));
        TMESVideoInfo playing = wrapper.getPlayVideoInfo();
        // The default definition is "hd", and the room lists three definitions.
        assertEquals("hd", playing.definition);
        assertEquals(3, wrapper.getVideoInfoList().size());

        // A live room is stopped on pause and played again on resume; other rooms pause.
        until(wrapper::pause, "stop");
        assertEquals("[Stopped, tap to play]", stateText());
        until(wrapper::resume, "play");
        assertEquals("", stateText());
        // Type 0 is not LABEL_LIVE, so pausing this room shows the paused text.
        until(() -> wrapper.play(RoomHost.room("vid-2", 0)), "play");
        until(wrapper::pause, "stop");
        assertEquals("[Paused, tap to play]", stateText());

        // No network, then mobile data without consent, then Wi-Fi again resumes.
        wrapper.netStateChange(3, true);
        assertEquals("[No network connection]", stateText());
        wrapper.netStateChange(1, true);
        assertEquals("[You are on mobile data, tap to play]", stateText());
        until(() -> wrapper.netStateChange(2, true), "play");
        assertEquals("", stateText());

        // A room without a video fails at once.
        wrapper.play(RoomHost.room("", TVChannel.Room.LABEL_LIVE));
        assertEquals("[Playback failed, tap to retry]", stateText());
    }
}
