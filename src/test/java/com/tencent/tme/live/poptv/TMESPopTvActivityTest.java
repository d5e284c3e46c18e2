package com.tencent.tme.live.poptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrivel.ue4.GameActivity;
import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.poptv.repository.HttpRepos;
import com.tencent.tme.live.std.activities.TMELiveActivity;
import com.tencent.tme.live.std.activities.TvHost;
import com.tencent.tme.live.std.api.HostAPIWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TMESPopTvActivityTest {
    private static final String START = "TMESLiveSDKManager.sendCommand start {\"sourceType\":1,\"startModule\":2}";

    /** The game inits the SDK and hands in its tickets, on Wi-Fi, no pop-up opened in this process yet. */
    @Before
    public void initSdk() throws Exception {
        Start.launch();
        // a fresh service per test: the wrapper binds it anew (its binder is the last test's)
        for (String name : new String[]{"mSDKApiInterface", "mConnection"}) {
            Field f = HostAPIWrapper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(HostAPIWrapper.getInstance(), null);
        }
        TvHost.wifi();
        UserInfoPref.saveLivePopTvOpenTimestamp(0);
        forgetLastOpen();
        Configs.tmesStoken = "";
        Start.replay("use com.tencent.tme.live.std.api.TMESLiveSDKManager",
                "TMESLiveSDKManager.sendCommand init {\"appid\":\"1106467070\",\"openid\":\"player-openid-1\",\"platid\":\"1\",\"env\":\"1\"}",
                "wait 1000",
                "TMESLiveSDKManager.sendCommand updateTickets {\"msdkUrlParams\":\"openid=player-openid-1&token=t\",\"msdkToken\":\"t\"}");
    }

    /** Later tests may open the window again. */
    @After
    public void forgetOpens() throws Exception {
        UserInfoPref.saveLivePopTvOpenTimestamp(0);
        forgetLastOpen();
    }

    /** As after a process restart: only the saved preference knows the last open. */
    private static void forgetLastOpen() throws Exception {
        Field f = HttpRepos.class.getDeclaredField("lastPopTVOpenTimestamp");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    private static TMESPopTvActivity open() throws Exception {
        List<String> out = Start.replay(START);
        assertTrue(out.toString(), out.contains("[native] GameEngine.callHost({\"event\":\"startCallBack\",\"result\":\"0\"})"));
        return (TMESPopTvActivity) Start.front();
    }

    private static void close(Activity a) throws Exception {
        a.finish();
        Start.settle(300);
    }

    private static int received(String path) {
        return StandInServer.get().received(path).size();
    }

    @Test
    public void opensWithServerConfigAndPlaysOnceTheTokenIsIn() throws Exception {
        int pictures = received("tmes/img");
        TMESPopTvActivity a = open();
        Start.settle(1000);
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_score_left)).getText().toString());
        assertEquals("Blue Team", ((TextView) a.findViewById(R.id.tv_score_name_right)).getText().toString());
        // banner type 1: banner, single jump button and the close button; no left/right pair
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_jump2tv).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_bottom_banner_left_btn).getVisibility());
        // background, border, close, banner, its button and two team logos load from the server
        assertEquals(7, received("tmes/img") - pictures);
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.iv_background)).getDrawable());

        // no token yet: the player shows loading and asks for no stream
        int streams = received("core/getStreamInfo");
        assertEquals(View.VISIBLE, a.findViewById(R.id.state_layout).getVisibility());
        assertEquals(0, received("core/getStreamInfo") - streams);
        // after 15 s it loads anyway; the stream request fetches the token and the room plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Start.settle(1500);
        assertFalse(Configs.tmesStoken.isEmpty());
        StandInServer.Request req = StandInServer.get().received("core/getStreamInfo").get(streams);
        assertEquals("vid-room-1", new JSONObject(req.bodyText()).getString("vid"));
        assertEquals(View.GONE, a.findViewById(R.id.state_layout).getVisibility());
        close(a);
    }

    @Test
    public void secondStartWithinTheIntervalIsRefused() throws Exception {
        close(open());
        List<String> out = Start.replay(START);
        assertTrue(out.toString(), out.contains("[native] GameEngine.callHost({\"event\":\"startCallBack\",\"result\":\"13\"})"));
        assertFalse(Start.front() instanceof TMESPopTvActivity);
        // the saved open time holds the cap after a process restart
        forgetLastOpen();
        assertTrue(UserInfoPref.getLivePopTvOpenTimestamp(0) > 0);
        assertEquals("= 13", Start.replay("TMESLiveSDKManager.sendCommand available {\"startModule\":2}").get(1));

        // a server config without a room (no vid) makes the window unavailable: 15 before the cap
        StandInServer.Route route = StandInServer.get().routeOf("popupwin/getPopupWin");
        StandInServer.get().route("popupwin/getPopupWin", req -> StandInServer.Response.json("{\"result\":0,\"data\":{\"vid\":\"\"}}"));
        try {
            com.tencent.tme.live.std.repo.HttpRepos.getPopTVInfo();
            Start.settle(1000);
            assertEquals("= 15", Start.replay("TMESLiveSDKManager.sendCommand available {\"startModule\":2}").get(1));
        } finally {
            StandInServer.get().route("popupwin/getPopupWin", route);
        }
    }

    @Test
    public void jumpOpensTheMainTvScreenAndCloseEndsTheWindow() throws Exception {
        TMESPopTvActivity a = open();
        a.findViewById(R.id.iv_jump2tv).performClick();
        Start.settle(1500);
        assertTrue(a.isDestroyed());
        Activity tv = Start.front();
        assertTrue(String.valueOf(tv), tv instanceof TMELiveActivity);
        close(tv);

        UserInfoPref.saveLivePopTvOpenTimestamp(0);
        forgetLastOpen();
        a = open();
        int before = GameActivity.ENGINE_CALLS.size();
        a.findViewById(R.id.iv_close).performClick();
        Start.settle(500);
        assertTrue(a.isDestroyed());
        assertTrue(GameActivity.ENGINE_CALLS.subList(before, GameActivity.ENGINE_CALLS.size())
                .contains("[native] GameEngine.callHost({\"event\":\"quitCallBack\",\"result\":\"0\"})"));
    }

    @Test
    public void monitorPollsThePopupConfigWhileOpen() throws Exception {
        TMESPopTvActivity a = open();
        StandInServer.Route route = StandInServer.get().routeOf("popupwin/getPopupWin");
        try {
            // the server takes the room off the air: the window goes offline and hides the scores
            StandInServer.get().route("popupwin/getPopupWin", req ->
                    StandInServer.Response.json("{\"result\":0,\"data\":{\"vid\":\"\",\"interval_sec\":600}}"));
            int polls = received("popupwin/getPopupWin");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Start.settle(1000);
            assertTrue(received("popupwin/getPopupWin") > polls);
            assertEquals("", Globals.mPopLiveInfo.vid);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.scorebar).getVisibility());

            // back on the air: the room's vid comes back
            StandInServer.get().route("popupwin/getPopupWin", route);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Start.settle(1000);
            assertEquals("vid-room-1", Globals.mPopLiveInfo.vid);
        } finally {
            StandInServer.get().route("popupwin/getPopupWin", route);
            close(a);
        }
    }
}
