package com.tencent.tme.live.std.common;

import static org.junit.Assert.assertEquals;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.view.gm.GMConfigs;
import com.tencent.tme.notification.TopicSubscriber;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {
    public static final String GAME = "{\"appid\":\"1106467070\",\"openid\":\"player-1\",\"platid\":\"1\",\"area\":\"1\","
            + "\"partition\":\"101\",\"gameUid\":\"uid-1\",\"env\":\"1\",\"machineCode\":\"m-1\",\"modelName\":\"Pixel\","
            + "\"systemVersion\":\"35\",\"extra\":\"{\\\"regionid\\\":\\\"1\\\",\\\"roleid\\\":\\\"r1\\\"}\"}";
    private final List<String> toGame = new ArrayList<>();
    private final TopicSubscriber<Object> recorder = (topic, data) -> toGame.add(String.valueOf(data));

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        NotifyEvent.add("callHostEngine", recorder);
    }

    @After
    public void tearDown() {
        NotifyEvent.remove("callHostEngine", recorder);
    }

    /** The config server out of reach: initCallBack 16, not success. */
    @Test
    public void unreachableConfigReports16() throws Exception {
        Configs.openid = "player-1";
        String host = SDKConfVisitor.getInstance().getInternalHttpHost();
        // Pointing httpHost at port 1, where nothing answers, makes the config request fail, so
        // init must report 16.
        GMConfigs.setValue(RuntimeEnvironment.getApplication(), "httpHost", "127.0.0.1:1");
        Initialization.init(RuntimeEnvironment.getApplication(), GAME);
        // Polls at most 50 times at 100 ms, about 5 s in all, and stops at the first recorded
        // callback.
        for (int i = 0; i < 50 && toGame.isEmpty(); i++) {
            Start.settle(100);
        }
        Configs.domainHttp = host;
        assertEquals("{\"event\":\"initCallBack\",\"result\":\"16\"}", toGame.get(0));
    }

    /** Update merges onto the init data and calls back; not JSON gives 4. */
    @Test
    public void updateMergesOntoInitData() throws Exception {
        Initialization.init(RuntimeEnvironment.getApplication(), GAME);
        toGame.clear();
        assertEquals(0, Initialization.update("{\"gameUid\":\"uid-2\"}"));
        assertEquals("uid-2", Globals.getGameBeanSafe().gameUid);
        assertEquals("player-1", Globals.getGameBeanSafe().openid);
        // roleid r1 comes from the nested extra string in GAME and survives the update of gameUid.
        assertEquals("r1", Globals.getGameBeanSafe().roleid);
        assertEquals(4, Initialization.update("not json"));
        // Callbacks from init may still arrive after the clear, so only updateCallBack lines are
        // kept. The first is the successful update, and the second is the not-JSON one, carrying
        // 4.
        toGame.removeIf(json -> !json.contains("updateCallBack"));
        assertEquals("{\"event\":\"updateCallBack\",\"result\":\"0\"}", toGame.get(0));
        assertEquals(4, new JSONObject(toGame.get(1)).getInt("result"));
    }
}
