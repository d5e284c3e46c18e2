/*
 * Exercises token handling around NetAdapter.postJson against the local StandInServer. A stale
 * tmes_stoken leads to a renewal and one resend, and a renewal the server refuses reaches the
 * caller as an error code. An extra auth request right afterwards is refused. The second test
 * checks TMESHttpAuthHelper's refresh deadline against saved auth info of different ages. setUp
 * builds the net config from InitializationTest.GAME and stores the tickets; tearDown resets the
 * tickets, wipes the saved auth info and clears the token, since LiteTicketPref and Configs
 * persist between tests.
 */
package com.tencent.tme.live.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.https.AbsTMESHttpAuthHelper;
import com.tencent.tme.biz.network.util.LiteTicketPref;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.live.std.common.InitializationTest;

import org.json.JSONObject;
import org.junit.After;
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
public class TMESHttpAuthHelperTest {
    /** Posts and waits for the answer: {code, body}. */
    private static Object[] post(String path, JSONObject body) throws Exception {
        // Slot 0 receives the code and slot 1 the JSON; both stay null if the callback never runs,
        // so a caller sees a null code after the wait.
        Object[] answer = new Object[2];
        NetAdapter.postJson(path, body, (code, msg, json) -> {
            answer[0] = code;
            answer[1] = json;
        });
        // Waits at most 50 rounds of Start.settle(100), about 5 s, and stops once the callback has
        // filled in the code.
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            Start.settle(100);
        }
        return answer;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        Initialization.initNetConfig(app, GameBean.parseGameData(null, InitializationTest.GAME));
        MSDKTickets.updateTickets(new JSONObject("{\"msdkUrlParams\":\"openid=player-1&token=t-1\"}"));
    }

    @After
    public void tearDown() {
        Globals.getMsdkTicketsSafe().msdkUrlParams = "openid=player-1&token=t-1";
        LiteTicketPref.saveTMESAuthInfo("", "", 0, "", "", 0);
        Configs.tmesStoken = "";
    }

    /** A 401 renews the token and resends; a refused auth reaches the caller; auth is throttled. */
    @Test
    public void expiredTokenIsRenewedRefusalsReachTheCaller() throws Exception {
        Configs.tmesStoken = "st-stale";
        // Counts the requests already recorded on the shared server, so that earlier traffic does
        // not affect the counts below.
        int before = StandInServer.get().received("core/getGameActivity").size();
        assertEquals(200, post("core/getGameActivity", null)[0]);
        List<StandInServer.Request> sent = StandInServer.get().received("core/getGameActivity");
        // Exactly two requests: the original one and a single resend after the renewal.
        assertEquals(before + 2, sent.size());
        // The first request still carries the stale token, while the resend carries a token that
        // LiveRoutes accepts.
        assertEquals("st-stale", new JSONObject(sent.get(before).bodyText()).getString("tmes_stoken"));
        assertTrue(LiveRoutes.validToken(new JSONObject(sent.get(before + 1).bodyText()).getString("tmes_stoken")));

        // no tickets and an unknown refresh token: the server refuses the auth, the request fails
        Globals.getMsdkTicketsSafe().msdkUrlParams = "";
        // Saved auth info with an unknown refresh token, a 7200 s lifetime and a save time of now.
        LiteTicketPref.saveTMESAuthInfo("st-stale", "rt-unknown", 7200, "ak", "lt", System.currentTimeMillis());
        Configs.tmesStoken = "st-stale";
        // The failed renewal reaches the postJson callback as code 1001 instead of a 200.
        assertEquals(1001, post("core/getGameActivity", null)[0]);

        // another auth within 3 s with nothing waiting is refused with 3
        int[] failed = {0};
        // The failure code is asserted right after the call, so the refusal callback runs before
        // reqAuth returns.
        TMESHttpManager.getInstance().reqAuth(new AbsTMESHttpAuthHelper.OnAuthCallback() {
            @Override
            public void onSuccess(String s, String r, int e, String a, String l) {
            }

            @Override
            public void onFailed(int code) {
                failed[0] = code;
            }
        });
        assertEquals(3, failed[0]);
    }

    /** Refresh at 90% of expire_in, also for a token saved long ago (more than 24.8 days). */
    @Test
    public void refreshIsDueAfterNinetyPercentOfTheLifetime() {
        // Stores Configs.openid as the saved game openid before init reads the auth info.
        LiteTicketPref.saveGameOpenId(Configs.openid);
        TMESHttpAuthHelper helper = new TMESHttpAuthHelper();
        long now = System.currentTimeMillis();
        // 90% of 7200 s is 6480 s; a save 6000 s ago is still inside that window, so no refresh is
        // due.
        LiteTicketPref.saveTMESAuthInfo("st-1", "rt-1", 7200, "ak", "lt", now - 6000 * 1000L);
        // The helper is re-initialised after each save, so it reads the new timestamp each time.
        helper.init();
        assertFalse(helper.isNeedRefresh());
        // 6500 s is past the 6480 s mark, so a refresh is due.
        LiteTicketPref.saveTMESAuthInfo("st-1", "rt-1", 7200, "ak", "lt", now - 6500 * 1000L);
        helper.init();
        assertTrue(helper.isNeedRefresh());
        // 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647 ms (about 24.8
        // days), so the age has to be handled as a long; the 30L keeps the product long.
        LiteTicketPref.saveTMESAuthInfo("st-1", "rt-1", 7200, "ak", "lt", now - 30L * 24 * 3600 * 1000);
        helper.init();
        assertTrue(helper.isNeedRefresh());
    }
}
