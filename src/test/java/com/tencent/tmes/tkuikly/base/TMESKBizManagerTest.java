/*
 * Robolectric tests that drive a TV activity hosting Kuikly pages. A schema sent through
 * SchemaDispatcher opens a page as a fragment or a dialog, the page's render view calls the bridge
 * module, and host-side managers push notifies back into the page. setUp fills the global config,
 * clears the helper's cached feature switch and then builds the activity, so every test starts
 * from an activity that has already attached Kuikly. The helpers open a page by schema, find its
 * KuiklyRenderView inside the fragment layout, and poll the main looper until a condition holds,
 * because loading and closing finish asynchronously. The tests expect instance tags made of the
 * page name and a running number, so TestPage_1, TestPage_2 and Missing_3 follow the order in
 * which pages are opened.
 */
package com.tencent.tmes.tkuikly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.kuikly.core.render.android.expand.KuiklyRenderView;
import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.KuiklyHostAPIHelper;
import com.tencent.tme.live.framework.common.TMEBaseActivity;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.tools.SchemaDispatcher;
import com.tencent.tme.notch.core.NotchProperty;
import com.tencent.tmes.tkuikly.biz.KNotifyManager;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;
import com.tencent.tmes.tkuikly.ui.KuiklyDialogFragment;
import com.tencent.tmes.tkuikly.ui.KuiklyFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Each test gets a new activity from setUp and destroys it in tearDown. Static state in Configs,
 * Globals and KUIInfoManager lives on between tests, so each test sets the values it depends on.
 */
@RunWith(RobolectricTestRunner.class)
public class TMESKBizManagerTest {
    /** A TV activity: the base activity with its Kuikly root. */
    public static class TvActivity extends TMEBaseActivity {
        /**
         * Uses the same layout the pages use, so the kuikly_framelayout that getKuiklyRootView
         * looks up exists in the activity.
         */
        @Override
        protected int getLayoutId() {
            return R.layout.fragment_kuikly;
        }

        /**
         * Left empty, so notch properties do not change the layout in these tests.
         */
        @Override
        protected void adapterNotchUI(NotchProperty property) {
        }

        /**
         * Resolved with findViewById, so it only finds the view after setContentView has run in
         * the base onCreate.
         */
        @Override
        protected FrameLayout getKuiklyRootView() {
            return findViewById(R.id.kuikly_framelayout);
        }

        /**
         * super.onCreate runs first so the layout and root view exist. UI info is then initialised
         * before attachKuiklyToHost, so an attached page can read it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            KUIInfoManager.getInstance().initUIInfo(0);
            attachKuiklyToHost();
        }
    }

    /**
     * Kept so tearDown can destroy the activity that setUp built.
     */
    private ActivityController<TvActivity> controller;
    private TvActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before any request, because the HTTP host below and the page loads point at
        // 127.0.0.1.
        StandInServer.start();
        // as the SDK's init leaves them: the HTTP host from TMES_SDK_Config.json, a signed-in user
        Globals.setApplicationContext(RuntimeEnvironment.getApplication());
        // The port matches the local HTTPS address that the other tests also use.
        Configs.domainHttp = "127.0.0.1:18443";
        Configs.tmesStoken = "stoken-1";
        Configs.openid = "player-1";
        Configs.systemVersion = "35";
        GlobalConfig config = new GlobalConfig();
        config.getSDKConfigs().kuiklyComponentsSwitch = true;
        // Must be set before the activity is built, because attaching Kuikly reads it.
        Globals.setGameConfig(config);
        // the helper keeps the switch it read first in this JVM: let it read this config
        Field cached = KuiklyHostAPIHelper.class.getDeclaredField("featureEnabled");
        cached.setAccessible(true);
        // The field is static, so Field.set ignores the null receiver, and setting the value to
        // null makes the helper read the switch again.
        cached.set(null, null);
        // setup() moves the activity through create, start and resume, so onCreate has already
        // attached Kuikly when a test starts.
        controller = Robolectric.buildActivity(TvActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying the activity keeps its fragments and pages from carrying over into the next
        // test's activity.
        controller.destroy();
    }

    /** A schema opens the page as a fragment or a dialog; closing it removes it and calls its close callback. */
    @Test
    public void openAndClosePages() throws Exception {
        // pageType 1 gives a dialog fragment. It is the first page opened in this test, so its tag
        // is TestPage_1.
        Fragment dialog = open("{\"pageType\":1,\"touchCancelAble\":1}", "TestPage_1");
        assertTrue(dialog instanceof KuiklyDialogFragment);
        assertTrue(((KuiklyDialogFragment) dialog).getDialog().isShowing());

        Fragment page = open("{\"pageType\":2,\"from\":\"test\"}", "TestPage_2");
        assertTrue(page instanceof KuiklyFragment);
        // The fragment's arguments carry the page name, its data and the code path as one
        // parcelable under the key "PageArgsBean".
        PageArgsBean args = page.getArguments().getParcelable("PageArgsBean");
        assertEquals("TestPage", args.getPageName());
        assertEquals("test", args.getPageData().getString("from"));
        // No remote bundle exists here, so the page loads from the packaged local copy.
        assertTrue(args.getCodeLocalPath().endsWith("TMES/kuikly/local/TestPage.apk"));
        KuiklyRenderView view = pageView(page);
        assertEquals("TestPage", view.getText().toString());
        // the page's keys go to the page once it has loaded
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));

        // the page closes itself through the bridge, naming its close callback
        view.callModule("TMESKRBridgeModule", "closePage",
                "{\"pageInstanceId\":\"TestPage_2\",\"closePageCallback\":\"onTestClosed\",\"result\":1}", null);
        // Closing runs through the fragment manager asynchronously, so the test polls until the
        // tag is gone.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("TestPage_2") == null);
        KuiklyRenderView opener = pageView(dialog);
        // The close callback goes to the opener's page, here the dialog, as its latest event. Its
        // "event" is the callback name and its "data" carries the result that was passed to
        // closePage.
        JSONObject callback = opener.getReceivedEvents().get(opener.getReceivedEvents().size() - 1).getSecond();
        assertEquals("onTestClosed", callback.getString("event"));
        assertEquals(1, callback.getJSONObject("data").getInt("result"));

        // a page whose code is missing is closed again
        dispatch("{}", "Missing");
        // The condition never holds, so this only runs the looper for the full 1.5 s, which gives
        // the failed load time to close its page.
        waitFor(() -> false, 1500);
        // The third dispatch in this test took instance number 3. The fragment is gone because its
        // page could not be loaded.
        assertNull(activity.getFragmentManager().findFragmentByTag("Missing_3"));
        // The dialog opened first stays open while the other page fails.
        assertTrue(activity.getFragmentManager().findFragmentByTag("TestPage_1") != null);

        // closing by page name (as the TV page does) closes the dialog too
        activity.sendEvent2KuiklyManager(TMESPageEvent.obtainClosePageEvent("TestPage"));
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("TestPage_1") == null);
        // Once the dialog fragment has been removed it holds no dialog.
        assertNull(((KuiklyDialogFragment) dialog).getDialog());
    }

    /** The bridge module answers the page's calls; an unknown method answers code -1. */
    @Test
    public void bridgeAnswersPage() throws Exception {
        // Opens one page and reuses its render view for every bridge call below.
        KuiklyRenderView view = pageView(open("{}", "TestPage_1"));
        TVChannel.Room room = new TVChannel.Room();
        room.id = "room-2";
        // The room is made current before roomInfo is asked for, so the answer carries its id.
        Globals.setCurrentRoom(room);
        JSONObject base = new JSONObject(call(view, "getNativeData", "{\"dataName\":\"baseInfo\"}"));
        assertEquals(10160302, base.getInt("sdkVersion"));
        assertEquals("player-1", base.getString("openId"));
        // Compared as exact JSON text, so field order and spacing matter.
        assertEquals("{\"roomId\":\"room-2\",\"roomStatus\":2}", call(view, "getNativeData", "{\"dataName\":\"roomInfo\"}"));
        JSONObject ui = new JSONObject(call(view, "getNativeData", "{\"dataName\":\"UIInfo\"}"));
        assertTrue(ui.getJSONObject("nativeViewFrameInfo").has("tvFrame") && ui.has("screenStatus"));
        assertEquals("2", call(view, "getNativeData", "{\"dataName\":\"networkStatus\"}"));
        // the page reads files of its bundle's assets, nothing outside them
        assertTrue(call(view, "getNativeData", "{\"dataName\":\"kuiklyAssetFileContent\",\"content\":\"common/Config.json\"}")
                .contains("\"ClientNum\": \"001\""));
        // A path that leads out of the assets folder with ".." answers an empty string, not the
        // file.
        assertEquals("", call(view, "getNativeData", "{\"dataName\":\"kuiklyAssetFileContent\",\"content\":\"../TestPage.apk\"}"));
        // The bridge's sha265 method must answer this hex digest for "abc". Lower-casing makes the
        // comparison ignore the case of the hex letters.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                call(view, "sha265", "{\"content\":\"abc\"}").toLowerCase());
        // The timestamp is in milliseconds and the pattern keeps only the year.
        assertEquals("2023", call(view, "dateFormatter", "{\"timeStamp\":1700000000000,\"format\":\"yyyy\"}"));
        // A one-minute tolerance allows for the time between the bridge call and the local clock
        // read.
        assertTrue(Math.abs(Long.parseLong(call(view, "currentTimestamp", null)) - System.currentTimeMillis()) < 60000);

        call(view, "toast", "{\"toastContent\":\"hello page\",\"toastDuration\":0}");
        // Robolectric records the latest toast, and its view's TextView holds the text the page
        // sent.
        assertEquals("hello page", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // The content is an already URL-encoded schema, as the dispatch helper builds one, and it
        // opens a second instance, TestPage_2.
        call(view, "schemaRouteByNative", "{\"content\":\"tmesnfsm://kuikly/TestPage?pageParams=%7B%7D\"}");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("TestPage_2") != null);
        // No closePageCallback is given, so only the removal is checked.
        call(view, "closePage", "{\"pageInstanceId\":\"TestPage_2\"}");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("TestPage_2") == null);
        assertNull(activity.getFragmentManager().findFragmentByTag("TestPage_2"));

        // A one-element array holds the answer, because a lambda cannot assign a local variable.
        Object[] answer = new Object[1];
        view.callModule("TMESKRBridgeModule", "noSuchMethod", "{}", a -> {
            answer[0] = a;
            return Unit.INSTANCE;
        });
        // The answer is a Map, and an unknown method name gets code -1 in it.
        assertEquals(-1, ((Map<?, ?>) answer[0]).get("code"));
    }

    /**
     * The callback is null, so only the direct return value counts. String.valueOf turns a null
     * return into "null" rather than throwing.
     */
    private static String call(KuiklyRenderView view, String method, String params) {
        return String.valueOf(view.callModule("TMESKRBridgeModule", method, params, null));
    }

    /** Room, ticket, network and layout changes reach the open page as notifies. */
    @Test
    public void hostNotifiesPages() throws Exception {
        // Both flags start out false, so switching them to true further down is a change the page
        // is notified about.
        KUIInfoManager.getInstance().setFullScreen(false);
        KUIInfoManager.getInstance().setHotWordPanelShow(false);
        KuiklyRenderView view = pageView(open("{}", "TestPage_1"));
        TVChannel.Room room = new TVChannel.Room();
        room.id = "room-1";
        room.setRoomStatus(TVChannel.Room.STATUS_ENTER);
        KNotifyManager.notifyTicketsToKuikly();
        KNotifyManager.notifyNetStatusToKuikly(ConnectivityManager.TYPE_WIFI);
        KUIInfoManager.getInstance().setFullScreen(true);
        KUIInfoManager.getInstance().setHotWordPanelShow(true);
        // Five notifies are expected, in the order the changes were made above: room, tickets,
        // network, screen and hot-word panel.
        waitFor(() -> view.getReceivedEvents().size() >= 5);
        List<String> events = new ArrayList<>();
        // Every event arrives under the name kuiklyGlobalNotify, and the real event name and data
        // sit inside the payload.
        for (kotlin.Pair<String, JSONObject> e : view.getReceivedEvents()) {
            assertEquals("kuiklyGlobalNotify", e.getFirst());
            events.add(e.getSecond().getString("event") + " " + e.getSecond().getJSONObject("data"));
        }
        assertEquals("updateRoomInfo {\"roomId\":\"room-1\",\"roomStatus\":1}", events.get(0));
        assertTrue(events.get(1).startsWith("updateTicketsInfo {"));
        assertEquals("networkStatusChanged {\"networkStatus\":1}", events.get(2));
        // The screen notify must mention 1 after fullscreen was switched on.
        assertTrue(events.get(3).startsWith("screenStatusChanged {") && events.get(3).contains("1"));
        assertTrue(events.get(4).startsWith("hotWordPanelStatusChanged {"));
    }

    private void dispatch(String pageParams, String page) throws Exception {
        SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://kuikly/" + page + "?pageParams="
                + URLEncoder.encode(pageParams, "UTF-8"));
    }

    /**
     * Always dispatches TestPage. instanceId must be the tag the next instance will get. The
     * helper first waits for the fragment, then for its view and render view, each for up to 5 s.
     */
    private Fragment open(String pageParams, String instanceId) throws Exception {
        dispatch(pageParams, "TestPage");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(instanceId) != null);
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(instanceId);
        waitFor(() -> fragment.getView() != null && pageView(fragment) != null);
        return fragment;
    }

    /**
     * The render view is the first child of the first child of the fragment's kuikly_framelayout.
     * Until the page has loaded, that inner frame is absent and null is returned. The fragment
     * must already have a view.
     */
    private static KuiklyRenderView pageView(Fragment fragment) {
        FrameLayout container = fragment.getView().findViewById(R.id.kuikly_framelayout);
        FrameLayout frame = (FrameLayout) container.getChildAt(0);
        return frame == null ? null : (KuiklyRenderView) frame.getChildAt(0);
    }

    /**
     * Waits with the default limit of 5000 ms.
     */
    private static void waitFor(BooleanSupplier done) {
        waitFor(done, 5000);
    }

    /**
     * The do-while idles the main looper at least once even when the condition already holds. The
     * 20 ms sleep lets background work post back to the looper. On timeout the method returns
     * without failing, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
