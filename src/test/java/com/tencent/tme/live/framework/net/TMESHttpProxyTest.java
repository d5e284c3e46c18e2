package com.tencent.tme.live.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.live.std.common.InitializationTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.LiveRoutes;
import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TMESHttpProxyTest {
    /** The game's net setup, as init and the `request` command do it. */
    static void initNet() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        Initialization.initNetConfig(app, GameBean.parseGameData(null, InitializationTest.GAME));
    }

    /** Posts and waits for the answer: {code, body}. */
    static Object[] post(String path, JSONObject body) throws Exception {
        Object[] answer = new Object[2];
        NetAdapter.postJson(path, body, (code, msg, json) -> {
            answer[0] = code;
            answer[1] = json;
        });
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            Start.settle(100);
        }
        return answer;
    }

    static JSONObject lastBody(String path) throws Exception {
        List<StandInServer.Request> list = StandInServer.get().received(path);
        return new JSONObject(list.get(list.size() - 1).bodyText());
    }

    @Before
    public void setUp() throws Exception {
        initNet();
    }

    /** Jobs 2 and 4: the game's tickets get the token, the token goes with the game's request. */
    @Test
    public void ticketsGetTheTokenThatAuthedRequestsCarry() throws Exception {
        Configs.tmesStoken = "";
        MSDKTickets.updateTickets(new JSONObject("{\"msdkUrlParams\":\"openid=player-1&token=t-1\",\"pf\":\"android\"}"));
        Object[] answer = post("core/getGameActivity", new JSONObject("{\"activity\":\"season\"}"));
        assertEquals(200, answer[0]);
        assertEquals("Season race week", ((JSONObject) answer[1]).getJSONObject("data").getString("title"));
        assertEquals("openid=player-1&token=t-1", lastBody("core/getTVToken").getString("msdk_url_param"));
        String token = lastBody("core/getGameActivity").getString("tmes_stoken");
        assertEquals(Configs.tmesStoken, token);
        assertTrue(LiveRoutes.validToken(token));
    }
}
