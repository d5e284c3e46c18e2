/*
 * Tests the JavaScript bridge that TMEWebView registers as TMESJSReceiver, calling its methods
 * directly as a page would. The first test fills Globals with a game bean, tickets and net config.
 * It then checks that the environment and ticket queries return JSON and that getNetworkType
 * follows the active network. It also checks that openWebView and refreshMsdkTickets publish
 * NotifyEvent topics, and that webOpenSchema opens a WebDialog. Finally, performAction type 500
 * starts a log upload whose outcome is read from the server's callback or the LogUploadManager
 * log. The second test shows the ticket query answers an empty string once the WebView starts a
 * page on another origin.
 */
package com.tencent.tme.live.framework.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.view.base.WebDialog;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.live.std.common.InitializationTest;
import com.tencent.tme.notification.TopicSubscriber;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TMESJSReceiverTest {

    @Test
    public void bridgeAnswersThePage() throws Exception {
        // The server is kept so the log upload callback can be looked up at the end.
        StandInServer server = StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = activity.getApplication();
        Globals.setApplicationContext(app);
        GameBean game = GameBean.parseGameData(null, InitializationTest.GAME);
        Initialization.initNetConfig(app, game);
        // These fields come back from queryNativeEnvParam as nick_name, user_level and
        // safe_area_width.
        game.nikeName = "Racer";
        game.userLevel = 12;
        game.safeAreaWidth = 40;
        Globals.setGameBean(game);
        MSDKTickets tickets = new MSDKTickets();
        tickets.pf = "android";
        tickets.msdkToken = "token-1";
        Globals.setMSDKTickets(tickets);

        TMEWebView tmeWebView = new TMEWebView(activity);
        activity.setContentView(tmeWebView);
        // The WebView shadow returns the object registered under the name TMESJSReceiver, so its
        // methods can be called without running any script.
        TMESJSReceiver bridge = (TMESJSReceiver) shadowOf((WebView) tmeWebView.getChildAt(0))
                .getJavascriptInterface("TMESJSReceiver");

        JSONObject env = new JSONObject(bridge.queryNativeEnvParam());
        assertEquals("Racer", env.getString("nick_name"));
        assertEquals(12, env.getInt("user_level"));
        assertEquals(40, env.getInt("safe_area_width"));
        JSONObject msdk = new JSONObject(bridge.getMsdkTickets());
        assertEquals("android", msdk.getString("pf"));
        assertEquals("token-1", msdk.getString("msdk_token"));
        // pf_key was never set on the tickets, yet the JSON still carries it as an empty string.
        assertEquals("", msdk.getString("pf_key"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network maps to WWAN, Wi-Fi maps to Wifi, and no active network maps to
        // Unreachable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WWAN", bridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Wifi", bridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Unreachable", bridge.getNetworkType());

        List<Object> published = new ArrayList<>();
        // Records each publish as topic=data so both order and payload compare in one list.
        TopicSubscriber<Object> subscriber = (topic, data) -> published.add(topic + "=" + data);
        NotifyEvent.add(NotifyEvent.EVENT_WEBVIEW_OPEN_NEWS, subscriber);
        NotifyEvent.add(NotifyEvent.EVENT_CALL_HOST_ENGINE, subscriber);
        try {
            // An empty URL publishes nothing, so only the second call appears in the expected
            // list.
            bridge.openWebView("");
            bridge.openWebView("http://127.0.0.1:18080/h5/next");
            // Each refresh publishes its own requestTickets call, and repeats are not merged, so
            // two calls give two identical entries.
            bridge.refreshMsdkTickets();
            bridge.refreshMsdkTickets();
        } finally {
            NotifyEvent.remove(NotifyEvent.EVENT_WEBVIEW_OPEN_NEWS, subscriber);
            NotifyEvent.remove(NotifyEvent.EVENT_CALL_HOST_ENGINE, subscriber);
        }
        String ask = NotifyEvent.EVENT_CALL_HOST_ENGINE + "={\"event\":\"requestTickets\"}";
        assertEquals(List.of("openNewWebview=http://127.0.0.1:18080/h5/next", ask, ask), published);

        bridge.webOpenSchema("tmesnfsm://web/page?pageParams=" + URLEncoder.encode("{\"url\":\"http://127.0.0.1:18080/h5/from-page\"}", "UTF-8"));
        // Gives the work started by webOpenSchema time to run before the latest dialog is checked.
        Start.settle(50);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);

        // Feedback log upload: the ticket has no region, so the upload reports that failure back.
        GlobalConfig config = new GlobalConfig();
        // Turns feedbackReportLogSwitch on in the game config set below, which is reset to null
        // after the wait.
        config.getTVConfigs().feedbackReportLogSwitch = true;
        Globals.setGameConfig(config);
        // current_time and expired_time are in seconds, giving the upload ticket a 600 s window
        // from now.
        long now = System.currentTimeMillis() / 1000;
        bridge.performAction("{\"type\":\"500\",\"data\":{\"report_log_id\":\"log-js-1\",\"bucket\":\"b\",\"token\":\"t\","
                + "\"secret_id\":\"i\",\"secret_key\":\"k\",\"current_time\":" + now + ",\"expired_time\":" + (now + 600) + "}}");
        // Uploads are throttled to one per 10 s across the program: a throttled upload logs that instead.
        String callback = null;
        boolean throttled = false;
        // Runs at most 50 rounds and stops at the first callback naming log-js-1 or the first
        // throttle log line.
        for (int i = 0; i < 50 && callback == null && !throttled; i++) {
            Start.settle(100);
            for (StandInServer.Request r : server.received("logReport/callBack")) {
                // Other callbacks may reach the same path, so only the one carrying this log id
                // counts.
                if (r.bodyText().contains("log-js-1")) {
                    callback = r.bodyText();
                }
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUploadManager")) {
                throttled |= item.msg.contains("allowUpload is false");
            }
        }
        // Reset before the assertion, so a failing check still leaves no game config behind.
        Globals.setGameConfig(null);
        assertTrue(throttled || new JSONObject(callback).getString("msg").equals("region is empty"));
    }

    @Test
    public void pageFromAnotherOriginGetsNoAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity.getApplication());
        MSDKTickets tickets = new MSDKTickets();
        tickets.msdkToken = "token-2";
        Globals.setMSDKTickets(tickets);
        TMEWebView tmeWebView = new TMEWebView(activity);
        tmeWebView.loadWithoutCommon("http://127.0.0.1:18080/h5/page");
        WebView webView = (WebView) tmeWebView.getChildAt(0);
        TMESJSReceiver bridge = (TMESJSReceiver) shadowOf(webView).getJavascriptInterface("TMESJSReceiver");

        // The user follows a link out of the page: that page can't read the tickets.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://elsewhere.example/page", null);
        assertEquals("", bridge.getMsdkTickets());
        // Another path on the same host and port is the same origin, so the tickets come back.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:18080/h5/other", null);
        assertEquals("token-2", new JSONObject(bridge.getMsdkTickets()).getString("msdk_token"));
    }
}
