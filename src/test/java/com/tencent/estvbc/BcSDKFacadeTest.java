/*
 * Exercises BcSDKFacade.init, available, showPanel and finishBroadcasting against StandInServer,
 * collecting every answer the SDK gives through AndroidCaller's callback in results. init answers
 * asynchronously, so the helper pumps the main looper until the first answer arrives and parses it
 * as JSON with type, data and msg fields. InitState.curState and PluginDataHolder's broadcasting
 * state are static and reset before each test. Effects on the host are read from Shadow.records()
 * and GameActivity.ENGINE_CALLS, which keep growing across tests, so assertions index from a size
 * taken just before the action.
 */
package com.tencent.estvbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evrivel.ue4.GameActivity;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.manager.InitState;
import com.tencent.estvbc.manager.gamecaller.AndroidCaller;
import com.tencent.estvbc.shadow.common.PluginDataHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BcSDKFacadeTest {
    private final List<String> results = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // StandInServer.start runs before every test; the init calls below reach it for auth and
        // plugin data.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Without this reset a previous test's successful init or broadcasting state would carry
        // into the next test.
        InitState.curState = InitState.UNINITIALIZED;
        PluginDataHolder.getInstance().broadcastingState = BroadcastingState.UNBROADCASTED;
        // Every answer string from the SDK is appended, so init can take results.get(0) as its own
        // answer.
        AndroidCaller.getInstance().setCallBack(results::add);
    }

    /**
     * Builds the init JSON; only openId, token and adultType vary. Their values steer the result:
     * openId "tampered1" gives errorCode 1003, an empty token gives 1001, and adultType "1" makes
     * available() false.
     */
    private static String params(String openId, String token, String adultType) {
        return "{\"appId\":\"1000\",\"openId\":\"" + openId + "\",\"token\":\"" + token
                + "\",\"accountType\":\"1\",\"nickName\":\"nick\",\"adultType\":\"" + adultType + "\",\"clientType\":1}";
    }

    /**
     * Clearing first makes get(0) this call's answer. The loop idles the looper and sleeps 10 ms
     * up to 1000 times, about 10 s; if nothing arrives, results.get(0) throws
     * IndexOutOfBoundsException and the test fails.
     */
    private JSONObject init(String params, int engineType) throws Exception {
        results.clear();
        BcSDKFacade.init(app, params, engineType);
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return new JSONObject(results.get(0));
    }

    @Test
    public void initFetchesCheckedPluginAndAnswersAndroidHostAndUe4() throws Exception {
        JSONObject result = init(params("user1", "tok", "2"), BcConstants.GAME_ENGINE.ANDROID);
        // A successful answer has type "3", data "1" and a libraryDir ending in estvbc/plugin; the
        // server returns kb_user1 for openId user1.
        assertEquals("3", result.getString("type"));
        assertEquals("1", result.getString("data"));
        assertTrue(result.getString("libraryDir").endsWith("estvbc/plugin"));
        assertEquals("kb_user1", PluginDataHolder.getInstance().kaiboOpenID);
        assertEquals("kaibo_native_01", PluginDataHolder.getInstance().broadcastingProductId);

        // ENGINE_CALLS is never cleared, so the UE4 call's index is the list size before the
        // second init.
        int calls = GameActivity.ENGINE_CALLS.size();
        result = init(params("user1", "tok", "2"), BcConstants.GAME_ENGINE.UE4);
        assertEquals("1", result.getString("data"));
        // With engine type UE4 the same answer JSON also goes to UE4GameCaller.callHost together
        // with clientType 1.
        assertEquals("[native] UE4GameCaller.callHost(" + results.get(0) + ", clientType=1)", GameActivity.ENGINE_CALLS.get(calls));
    }

    @Test
    public void initFailsOnRefusedAuthOrPluginHashMismatch() throws Exception {
        JSONObject result = init(params("tampered1", "tok", "2"), BcConstants.GAME_ENGINE.ANDROID);
        assertEquals("0", result.getString("data"));
        assertEquals("1003", new JSONObject(result.getString("msg")).getString("errorCode"));
        // A failed init leaves curState at UNINITIALIZED.
        assertEquals(InitState.UNINITIALIZED, InitState.curState);

        result = init(params("user2", "", "2"), BcConstants.GAME_ENGINE.ANDROID);
        assertEquals("0", result.getString("data"));
        assertEquals("1001", new JSONObject(result.getString("msg")).getString("errorCode"));
    }

    @Test
    public void availableFollowsAdultTypeAndInit() throws Exception {
        // After init with adultType "1" available() is false; updateStartParams with adultType "2"
        // makes it true without another init, and a failed init makes it false again.
        init(params("user3", "tok", "1"), BcConstants.GAME_ENGINE.ANDROID);
        assertFalse(BcSDKFacade.available());
        BcSDKFacade.updateStartParams("{\"adultType\":\"2\"}");
        assertTrue(BcSDKFacade.available());

        init(params("user3b", "", "2"), BcConstants.GAME_ENGINE.ANDROID);
        assertFalse(BcSDKFacade.available());
    }

    @Test
    public void showPanelStartsEntryOnlyWithKaiboSwitch() throws Exception {
        init(params("user4", "tok", "2"), BcConstants.GAME_ENGINE.ANDROID);
        // Only the count added by this showPanel call is checked, as records persist across tests.
        int before = Shadow.records().size();
        BcSDKFacade.showPanel(app, "{\"entry_type\":2}");
        List<String> records = Shadow.records();
        assertEquals(before + 1, records.size());
        // The entry activity is started with entry_type from the JSON put into its Bundle.
        assertEquals("startActivity " + BcConstants.INTENT.BROADCAST_ENTRY_ACTIVITY + " Bundle[{entry_type=2}]",
                records.get(before));

        // With kaibo_switch "0" in authBean.config_key showPanel starts nothing, so the record
        // count stays the same.
        PluginDataHolder.getInstance().authBean.config_key.put("kaibo_switch", "0");
        BcSDKFacade.showPanel(app, "{\"entry_type\":2}");
        assertEquals(before + 1, Shadow.records().size());
    }

    /**
     * The test passes this class's name as wxEntryPath and expects setStartActClass to receive the
     * class named by callbackClazz.
     */
    public static class WxEntry {
        static Class<?> startActClass;

        public static void setStartActClass(Class<?> clazz) {
            startActClass = clazz;
        }
    }

    @Test
    public void finishBroadcastingHostCallsAndForegroundReachPlugin() throws Exception {
        init(params("user5", "tok", "2"), BcConstants.GAME_ENGINE.ANDROID);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // After showPanel with this activity, its pause/stop and start/resume are recorded as
        // background then foreground notifications to the plugin.
        BcSDKFacade.showPanel(controller.get(), "{}");
        int before = Shadow.records().size();
        controller.pause().stop();
        controller.start().resume();
        String notify = BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS + ".";
        assertEquals("callMethod " + notify + "notifyGameToBackground()", Shadow.records().get(before));
        assertEquals("callMethod " + notify + "notifyGameToForeground()", Shadow.records().get(before + 1));

        // finishBroadcasting returns false while UNBROADCASTED and true once BROADCASTING,
        // forwarding the product id in the recorded call.
        assertFalse(BcSDKFacade.finishBroadcasting(controller.get(), "kaibo_native_01"));
        PluginDataHolder.getInstance().broadcastingState = BroadcastingState.BROADCASTING;
        assertTrue(BcSDKFacade.finishBroadcasting(controller.get(), "kaibo_native_01"));
        assertEquals("callMethod " + notify + "finishBroadcasting(kaibo_native_01)", Shadow.records().get(before + 2));

        PluginDataHolder.getInstance().hostCaller.callHostMethod("setBroadcastingCallbackActivity",
                "{\"wxEntryPath\":\"" + WxEntry.class.getName() + "\",\"callbackClazz\":\"android.app.Activity\"}", null);
        assertEquals(Activity.class, WxEntry.startActClass);
    }
}
