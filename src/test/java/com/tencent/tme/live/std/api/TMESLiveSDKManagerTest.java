package com.tencent.tme.live.std.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.std.activities.TMELiveActivity;
import com.tencent.tme.live.std.common.InitializationTest;
import com.tencent.tme.notification.TopicSubscriber;
import com.tencent.tmes.downloader.TMESDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.LiveRoutes;
import server.StandInServer;
import start.Start;

/** The game's commands, replayed through the start as the engine sends them. */
@RunWith(RobolectricTestRunner.class)
public class TMESLiveSDKManagerTest {
    /**
     * This is the prefix of each replayed command line; the command name, a space and its JSON
     * argument follow it.
     */
    private static final String SEND = "TMESLiveSDKManager.sendCommand ";
    private static final String INIT = SEND + "init " + InitializationTest.GAME;
    private static final String START = SEND + "start {\"sourceType\":1,\"startModule\":1}";
    /**
     * This request has both a path and a query, and gets 0; the refusal cases below drop one of
     * the two.
     */
    private static final String REQUEST = SEND + "request {\"path\":\"core/getGameActivity\","
            + "\"query\":{\"openid\":\"player-1\",\"appid\":\"1106467070\"},\"body\":{\"activity\":\"season\"}}";

    @Before
    public void setUp() throws Exception {
        Start.launch();
    }

    /**
     * Builds the exact output line a native callback leaves, so tests can find it with indexOf or
     * contains. For example, callback("quitCallBack", 0) wraps the JSON from getAsyncCallbackInfo
     * in the callHost line.
     */
    private static String callback(String event, int result) {
        return "[native] GameEngine.callHost(" + APIConstants.getAsyncCallbackInfo(event, result) + ")";
    }

    /** The return values printed, in order. */
    private static List<String> returns(List<String> out) {
        // Keeps only "= value" lines, in output order, and cuts the two-character prefix, so "= 0"
        // becomes "0". Callback and other lines are dropped.
        List<String> values = new ArrayList<>();
        for (String line : out) {
            if (line.startsWith("= ")) {
                values.add(line.substring(2));
            }
        }
        return values;
    }

    private static JSONObject lastBody(String path) throws Exception {
        // Takes the newest request the server got on this path and parses its body. If the path
        // was never hit, the list is empty and get(-1) throws.
        List<StandInServer.Request> list = StandInServer.get().received(path);
        return new JSONObject(list.get(list.size() - 1).bodyText());
    }

    /** Init answers 0; initCallBack carries the config server's result, then tickets are asked for. */
    @Test
    public void initCallsBackThenAsksForTickets() throws Exception {
        List<String> out = Start.replay(INIT, "wait 1500");
        assertEquals(Arrays.asList("0"), returns(out));
        // indexOf gives -1 when the line is missing, so a positive index both proves the callback
        // came and marks where requestTickets must come after it.
        int init = out.indexOf(callback("initCallBack", 0));
        assertTrue(init > 0);
        assertTrue(out.indexOf("[native] GameEngine.callHost({\"event\":\"requestTickets\"})") > init);
    }

    /** The game's tickets go with the next requests (they get the token); update calls back. */
    @Test
    public void ticketsGoWithTheNextRequestsAndUpdateCallsBack() throws Exception {
        String token = Configs.tmesStoken;
        Start.replay(INIT, "wait 1500");
        // With the token cleared, the valid tmes_stoken checked below shows that a token was
        // obtained after updateTickets.
        Configs.tmesStoken = ""; // no token yet, as in a new session
        try {
            List<String> out = Start.replay(
                    SEND + "updateTickets {\"msdkUrlParams\":\"openid=player-1&token=tk-2\",\"pf\":\"android\"}",
                    SEND + "update {\"gameUid\":\"uid-2\"}", REQUEST, "wait 1000");
            assertEquals(Arrays.asList("0", "0", "0"), returns(out));
            assertTrue(out.contains(callback("updateCallBack", 0)));
            // The ticket's msdkUrlParams string goes out unchanged as msdk_url_param on the
            // getTVToken call.
            assertEquals("openid=player-1&token=tk-2", lastBody("core/getTVToken").getString("msdk_url_param"));
            assertTrue(LiveRoutes.validToken(lastBody("core/getGameActivity").getString("tmes_stoken")));
        } finally {
            Configs.tmesStoken = token;
        }
    }

    /** Available follows the server's switches; start opens the TV page once, then 212. */
    @Test
    public void availableFollowsTheSwitchesAndStartOpensTheTvPage() throws Exception {
        StandInServer server = StandInServer.get();
        StandInServer.Route config = server.routeOf("core/getConfig");
        // Wraps the saved route: its real answer is fetched and then only tv_switch "1" is
        // rewritten to "0" in the body, so the rest of the config stays as served.
        server.route("core/getConfig", req -> {
            StandInServer.Response r = config.answer(req);
            r.body = new String(r.body, UTF_8).replace("\"tv_switch\":\"1\"", "\"tv_switch\":\"0\"").getBytes(UTF_8);
            return r;
        });
        List<String> off;
        try {
            off = Start.replay(INIT, "wait 1500", SEND + "available {\"startModule\":1}");
        } finally {
            // The original route is restored in finally, so the second replay below sees the
            // switch on again.
            server.route("core/getConfig", config);
        }
        // With the TV switch off, init answers 0 and available answers 11.
        assertEquals(Arrays.asList("0", "11"), returns(off));

        List<String> out = Start.replay(INIT, "wait 1500", SEND + "available {\"startModule\":1}", START, "wait 1000", START);
        // Four return values: init, available and the first start answer 0, and the second start
        // answers 212 since the TV page is already open.
        assertEquals(Arrays.asList("0", "0", "0", "212"), returns(out));
        assertTrue(out.contains(callback("startCallBack", 0)));
        Activity tv = Start.front();
        assertTrue(tv instanceof TMELiveActivity);
        // The TV activity must be launched with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((tv.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tv.finish();
        Start.settle(200);
        TMESDownloader.getInstance().resumeAll(); // put back: the TV page paused downloads as it went
    }

    /** Request answers 0 and calls back with the server's response; no path or no query gives 3. */
    @Test
    public void requestCallsBackWithTheResponse() throws Exception {
        List<String> out = Start.replay(INIT, "wait 1500", REQUEST, "wait 1000",
                SEND + "request {\"path\":\"core/getGameActivity\"}", SEND + "request {\"query\":{\"openid\":\"player-1\"}}");
        // REQUEST and the wait give one 0; a request with only a path, then one with only a query,
        // each answer 3.
        assertEquals(Arrays.asList("0", "0", "3", "3"), returns(out));
        String prefix = "[native] GameEngine.callHost(";
        JSONObject update = null;
        for (String line : out) {
            // The loop keeps the last updateCallBack line that carries a request. Its JSON sits
            // between the callHost( prefix and the closing parenthesis, so both are cut off before
            // parsing.
            if (line.startsWith(prefix + "{\"event\":\"updateCallBack\",\"request\"")) {
                update = new JSONObject(line.substring(prefix.length(), line.length() - 1));
            }
        }
        assertEquals(0, update.getInt("result"));
        assertEquals("Season race week", update.getJSONObject("response").getJSONObject("data").getString("title"));
    }

    /** Quit calls back 0 and publishes liveSdkExit. */
    @Test
    public void quitCallsBackAndPublishesExit() throws Exception {
        List<String> exits = new ArrayList<>();
        TopicSubscriber<Object> exit = (topic, data) -> exits.add(topic);
        NotifyEvent.add("liveSdkExit", exit);
        try {
            List<String> out = Start.replay(INIT, "wait 1500", SEND + "quit {}");
            assertEquals(Arrays.asList("0", "0"), returns(out));
            assertTrue(out.contains(callback("quitCallBack", 0)));
        } finally {
            NotifyEvent.remove("liveSdkExit", exit);
        }
        assertEquals(Arrays.asList("liveSdkExit"), exits);
    }

    /** Commands sent before the bind wait for it, init first; empty event 1, unknown 2, not JSON 999. */
    @Test
    public void earlyCommandsWaitForTheBindBadOnesAreRefused() throws Exception {
        // Sent directly, not through replay, before the bind; both still answer 0 at once and
        // wait.
        assertEquals(0, TMESLiveSDKManager.sendCommand("update", "{\"gameUid\":\"uid-7\"}"));
        assertEquals(0, TMESLiveSDKManager.sendCommand("init", InitializationTest.GAME));
        // Leaves time for the held commands to run once the bind is done.
        Start.settle(1500);
        // init (uid-1) reached the SDK before update: an update first would have been overwritten
        assertEquals("uid-7", Globals.getGameBeanSafe().gameUid);
        // An empty command name answers 1, an unknown name answers 2, and a known name with an
        // argument that is not JSON answers 999.
        List<String> out = Start.replay(SEND + "\"\" {}", SEND + "fly {}", SEND + "update not-json");
        assertEquals(Arrays.asList("1", "2", "999"), returns(out));
    }
}
