package com.tencent.tmes.live.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.notify.NotifyEvent;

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

@RunWith(RobolectricTestRunner.class)
public class WxCommunityManagerTest {
    private final List<Object> hostCalls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        System.setProperty("tmes.wxcommunity.url", "http://127.0.0.1:18080/cgi-bin/gamediscoverywap/checkwxcommunitystatus");
    }

    @After
    public void clear() {
        System.clearProperty("tmes.wxcommunity.url");
    }

    /** The game's init and tickets, then the community page as the tab asks for it. */
    private String page(String token) throws Exception {
        Globals.setApplicationContext(RuntimeEnvironment.getApplication());
        // wxCommunity is a JSON string inside the game JSON; its platid, roleid, roleName,
        // gameChannelid and partitionName show up in the page's query.
        Globals.setGameBean(GameBean.parseGameData(new GameBean(), "{\"appid\":\"1106467070\",\"partition\":\"101\","
                + "\"area\":\"1\",\"gameUid\":\"u-1\",\"wxCommunity\":\"{\\\"platid\\\":1,\\\"roleid\\\":\\\"role-1\\\","
                + "\\\"roleName\\\":\\\"Racer\\\",\\\"gameChannelid\\\":\\\"ch-7\\\",\\\"partitionName\\\":\\\"S1\\\"}\"}"));
        MSDKTickets.updateTickets(new JSONObject().put("msdkToken", token));
        NotifyEvent.add("callHostEngine", (topic, data) -> hostCalls.add(data));
        String[] url = new String[1];
        WxCommunityManager.getWxCommunityPage(u -> url[0] = u);
        // Waits up to 300 rounds of 10 ms, about 3 s, idling the main looper each round, and stops
        // as soon as a URL or a host call arrives.
        for (int i = 0; i < 300 && url[0] == null && hostCalls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Null when no URL came, as with the old token.
        return url[0];
    }

    @Test
    public void answersTheEntryUrlWithItsParameters() throws Exception {
        Uri url = Uri.parse(page("msdk-token-1"));
        // With its query removed, the URL is the misc wxCommunityPage route.
        assertEquals("http://127.0.0.1:18080/misc/wxCommunityPage", url.buildUpon().clearQuery().build().toString());
        // getEncodedQuery keeps the order and encoding the manager built. access_token is the MSDK
        // token, plattype the platid, and hidenav 1.
        assertEquals("appid=1106467070&plattype=1&partition=101&access_token=msdk-token-1&game_channel_id=ch-7"
                + "&partition_name=S1&roleid=role-1&rolename=Racer&hidenav=1", url.getEncodedQuery());
        // No host call at all, so a good token triggers no ticket request.
        assertEquals(List.of(), hostCalls);
    }

    @Test
    public void expiredTokenForcesTicketRefresh() throws Exception {
        // The old token yields no URL and exactly one requestTickets event to the engine.
        assertNull(page("msdk-token-old"));
        assertEquals(List.of("{\"event\":\"requestTickets\"}"), hostCalls);
    }
}
