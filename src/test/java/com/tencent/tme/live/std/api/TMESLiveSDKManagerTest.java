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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.LiveRoutes;
import server.StandInServer;
import start.Start;

/** The game's commands, replayed through the start as the engine sends them. */
@RunWith(RobolectricTestRunner.class)
public class TMESLiveSDKManagerTest {
    private static final String SEND = "TMESLiveSDKManager.sendCommand ";
    private static final String INIT = SEND + "init " + InitializationTest.GAME;
    private static final String START = SEND + "start {\"sourceType\":1,\"startModule\":1}";
    private static final String REQUEST = SEND + "request {\"path\":\"core/getGameActivity\","
            + "\"query\":{\"openid\":\"player-1\",\"appid\":\"1106467070\"},\"body\":{\"activity\":\"season\"}}";

    @Before
    public void setUp() throws Exception {
        Start.launch();
    }

    private static String callback(String event, int result) {
        return "[native] GameEngine.callHost(" + APIConstants.getAsyncCallbackInfo(event, result) + ")";
    }

    /** The return values printed, in order. */
    private static List<String> returns(List<String> out) {
        List<String> values = new ArrayList<>();
        for (String line : out) {
            if (line.startsWith("= ")) {
                values.add(line.substring(2));
            }
        }
        return values;
    }

    private static JSONObject lastBody(String path) throws Exception {
        List<StandInServer.Request> list = StandInServer.get().received(path);
        return new JSONObject(list.get(list.size() - 1).bodyText());
    }

    /** Job 1: init answers 0; initCallBack carries the config server's result, then tickets are asked for. */
    @Test
    public void initCallsBackThenAsksForTickets() throws Exception {
        List<String> out = Start.replay(INIT, "wait 1500");
        assertEquals(Arrays.asList("0"), returns(out));
        int init = out.indexOf(callback("initCallBack", 0));
        assertTrue(init > 0);
        assertTrue(out.indexOf("[native] GameEngine.callHost({\"event\":\"requestTickets\"})") > init);
    }
}
