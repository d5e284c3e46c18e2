package com.tencent.tme.live.framework.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.KuiklyHostAPIHelper;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.view.base.BgWebDialog;
import com.tencent.tme.live.framework.view.base.WebDialog;
import com.tencent.tme.live.framework.view.webview.TMEWebView;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tme.notification.Subscriber;
import com.tencent.tmes.tkuikly.base.TMESKBizManager;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemaDispatcherTest {

    /** The web page a dialog loads: the WebView inside its TMEWebView. */
    static String loadedUrl(Dialog dialog) {
        // Relies on the dialog layout holding a TMEWebView with id webView whose first child is
        // the platform WebView.
        TMEWebView webView = dialog.findViewById(R.id.webView);
        return shadowOf((WebView) webView.getChildAt(0)).getLastLoadedUrl();
    }

    static String webSchema(String path, String url) throws Exception {
        return "tmesnfsm://web" + path + "?pageParams=" + URLEncoder.encode("{\"url\":\"" + url + "\"}", "UTF-8");
    }

    private static void switchKuikly(Activity activity, boolean on) {
        // Attaching a TMESKBizManager whose host helper reports the given flag is how the test
        // sets the kuikly switch, and the two halves of the kuikly test show the dispatcher
        // follows it. bindNotifyService is overridden empty, so attaching binds nothing.
        new TMESKBizManager().attach2HostContainer(new FrameLayout(activity), new KuiklyHostAPIHelper(activity) {
            @Override
            public boolean getKuiklyComponentSwitch() {
                return on;
            }

            @Override
            public void bindNotifyService(TMESKBizManager manager) {
            }
        }, null);
    }

    @Test
    public void webSchemaOpensWebDialogWithCommonParams() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        // The openid and msdkToken set here are the values the loaded URL must carry as
        // openid=open-1 and msdk_token=token-1.
        Configs.openid = "open-1";
        MSDKTickets tickets = new MSDKTickets();
        tickets.msdkToken = "token-1";
        Globals.setMSDKTickets(tickets);

        String page = "http://127.0.0.1:18080/h5/page?a=1";
        assertEquals(SchemaDispatcher.ERRCODE.SUC, SchemaDispatcher.dispatcherSchema(activity, webSchema("/page", page)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        String url = loadedUrl(dialog);
        // The page already has a query (?a=1), so the common parameters are joined with & and
        // client_type comes first.
        assertTrue(url, url.startsWith(page + "&client_type="));
        // openid appears between other parameters, and msdk_token is the last one.
        assertTrue(url, url.contains("&openid=open-1&") && url.endsWith("&msdk_token=token-1"));

        // The same page through /transparentWeb gives a BgWebDialog instead of a WebDialog.
        assertEquals(SchemaDispatcher.ERRCODE.SUC, SchemaDispatcher.dispatcherSchema(activity, webSchema("/transparentWeb", page)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BgWebDialog);
    }

    @Test
    public void kuiklySchemaPublishesOpenPageOrFallsBackToErrorUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        List<TMESPageEvent> events = new ArrayList<>();
        // Collects every TMESPageEvent published while subscribed. The finally block unsubscribes
        // so later publishes in other tests don't reach this list.
        Subscriber<TMESPageEvent> subscriber = events::add;
        NotificationCenter.defaultCenter().subscriber(TMESPageEvent.class, subscriber);
        try {
            // The id value ends up in the page data, while errorUrl is only loaded when kuikly is
            // off.
            String params = URLEncoder.encode("{\"id\":7,\"errorUrl\":\"http://127.0.0.1:18080/h5/down\"}", "UTF-8");
            String schema = "tmesnfsm://kuikly/ActivityPage?pageParams=" + params;

            switchKuikly(activity, false);
            // The third argument, 12, is the anchor view id. With the switch off, the call returns
            // ERR_KUIKLY_DISABLED and publishes nothing. The errorUrl opens with common parameters
            // starting at ?client_type=, because that URL had no query of its own.
            assertEquals(SchemaDispatcher.ERRCODE.ERR_KUIKLY_DISABLED, SchemaDispatcher.dispatcherSchema(activity, schema, 12));
            assertTrue(events.isEmpty());
            Dialog fallback = ShadowDialog.getLatestDialog();
            assertTrue(fallback instanceof BgWebDialog);
            assertTrue(loadedUrl(fallback).startsWith("http://127.0.0.1:18080/h5/down?client_type="));

            switchKuikly(activity, true);
            assertEquals(SchemaDispatcher.ERRCODE.SUC, SchemaDispatcher.dispatcherSchema(activity, schema, 12));
            assertEquals(1, events.size());
            TMESPageEvent event = events.get(0);
            assertEquals(TMESPageEvent.EventID.OPEN_PAGE, event.eventID);
            assertEquals("ActivityPage", event.pageName);
            assertEquals(7, event.pageData.getInt("id"));
            // The anchor id passed to dispatcherSchema is copied into the page data.
            // EXTRA_CLOSE_CALLBACK is present as an empty string because no callback was given.
            assertEquals(12, event.pageData.getInt(SchemaDispatcher.EXTRA_ANCHOR_VIEW_ID));
            assertEquals("", event.pageData.getString(SchemaDispatcher.EXTRA_CLOSE_CALLBACK));
        } finally {
            NotificationCenter.defaultCenter().unsubscribe(TMESPageEvent.class, subscriber);
            // Leaves the switch off for whatever runs next.
            switchKuikly(activity, false);
        }
    }

    @Test
    public void malformedSchemasReturnTheirErrorCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(SchemaDispatcher.ERRCODE.ERR_SCHEMA_EMPTY, SchemaDispatcher.dispatcherSchema(activity, ""));
        // Any scheme other than tmesnfsm is not supported, while tmesnfsm with an unknown host
        // such as video is unhandled.
        assertEquals(SchemaDispatcher.ERRCODE.ERR_SCHEMA_NOT_SUPPROT, SchemaDispatcher.dispatcherSchema(activity, "https://x/y"));
        assertEquals(SchemaDispatcher.ERRCODE.ERR_UNHANDLED_SCHEMA, SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://video/1"));
        // Without a path after web there is no page name, even when pageParams is present.
        assertEquals(SchemaDispatcher.ERRCODE.ERR_SCHEMA_PAGE_NAME_EMPTY, SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://web?pageParams=%7B%7D"));
        // A missing pageParams and a pageParams that is not valid JSON each get their own code.
        assertEquals(SchemaDispatcher.ERRCODE.ERR_SCHEMA_PAGE_PARAM_EMPTY, SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://web/page"));
        assertEquals(SchemaDispatcher.ERRCODE.ERR_SCHEMA_PAGE_PARAM_JSON_FAILED, SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://web/page?pageParams=%7Bbad"));
        assertEquals(SchemaDispatcher.ERRCODE.ERR_SCHEMA_PAGE_NAME_EMPTY, SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://kuikly"));
        // For kuikly, pageParams that parse as a JSON array instead of an object give
        // ERR_PAGE_DATA_JSON_FAILED.
        assertEquals(SchemaDispatcher.ERRCODE.ERR_PAGE_DATA_JSON_FAILED, SchemaDispatcher.dispatcherSchema(activity, "tmesnfsm://kuikly/P?pageParams=%5B1%5D"));
        // None of the malformed schemas opened a dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
