/*
 * Checks the dialogs that wrap TMEWebView. A WebDialog without a title bar loads the page with
 * common parameters. The back key walks the WebView history before the close image dismisses the
 * dialog. Over the dialog's life it publishes one EVENT_ADD_LIVE_COVER_STACK and then one
 * EVENT_REMOVE_LIVE_COVER_STACK. In a TransparentWebDialog, a load error swaps the WebView for an
 * error page. Refresh reloads the failed URL, the WebView returns once a page start is reported,
 * and the error page's close button dismisses the dialog.
 */
package com.tencent.tme.live.framework.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.view.base.TransparentWebDialog;
import com.tencent.tme.live.framework.view.base.WebDialog;
import com.tencent.tme.notification.TopicSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMEWebViewTest {

    private static final String PAGE = "http://127.0.0.1:18080/h5/page";

    @Test
    public void webDialogLoadsGoesBackThroughHistoryAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        List<String> events = new ArrayList<>();
        TopicSubscriber<Object> subscriber = (topic, data) -> events.add(topic);
        NotifyEvent.add(NotifyEvent.EVENT_ADD_LIVE_COVER_STACK, subscriber);
        NotifyEvent.add(NotifyEvent.EVENT_REMOVE_LIVE_COVER_STACK, subscriber);
        try {
            WebDialog dialog = new WebDialog(activity, PAGE);
            dialog.setNotTitleBar();
            dialog.show();
            // Runs work the dialog queued on the main looper before the loaded URL is read.
            shadowOf(Looper.getMainLooper()).idle();
            TMEWebView tmeWebView = dialog.findViewById(R.id.webView);
            ShadowWebView web = shadowOf((WebView) tmeWebView.getChildAt(0));
            // PAGE has no query, so the common parameters start with ?client_type=.
            assertTrue(web.getLastLoadedUrl().startsWith(PAGE + "?client_type="));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_closed).getVisibility());
            // setNotTitleBar hides the title bar, while the close image stays visible.
            assertEquals(View.GONE, dialog.findViewById(R.id.titlebar).getVisibility());

            web.setCanGoBack(true);
            // While the WebView can go back, a back press goes back exactly once and keeps the
            // dialog open.
            dialog.onBackPressed();
            assertEquals(1, web.getGoBackInvocations());
            assertTrue(dialog.isShowing());

            web.setCanGoBack(false);
            // With no history left, the close image dismisses the dialog and hides the TMEWebView.
            dialog.findViewById(R.id.img_closed).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(View.GONE, tmeWebView.getVisibility());
            // Exactly one add and one remove, in that order, so a missing or duplicate publish
            // fails the equality.
            assertEquals(List.of(NotifyEvent.EVENT_ADD_LIVE_COVER_STACK, NotifyEvent.EVENT_REMOVE_LIVE_COVER_STACK), events);
        } finally {
            NotifyEvent.remove(NotifyEvent.EVENT_ADD_LIVE_COVER_STACK, subscriber);
            NotifyEvent.remove(NotifyEvent.EVENT_REMOVE_LIVE_COVER_STACK, subscriber);
        }
    }

    @Test
    public void errorPageRefreshesAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        TransparentWebDialog dialog = new TransparentWebDialog(activity, PAGE);
        dialog.show();
        TMEWebView tmeWebView = dialog.findViewById(R.id.webView);
        WebView webView = (WebView) tmeWebView.getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        String loaded = web.getLastLoadedUrl();
        // The error page is reached as the parent of its refresh button.
        View errorPage = (View) tmeWebView.findViewById(R.id.tmes_web_refresh_btn).getParent();
        assertEquals(View.GONE, errorPage.getVisibility());

        // A load error on the current URL shows the error page and hides the WebView.
        web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", loaded);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Changes the last loaded URL, so the check after refresh proves the failed page was
        // loaded again instead of the value simply staying the same.
        webView.loadUrl("about:blank");
        Thread.sleep(510);
        tmeWebView.findViewById(R.id.tmes_web_refresh_btn).performClick();
        assertEquals(loaded, web.getLastLoadedUrl());
        // The error page stays up until a new page start is reported for the reloaded URL.
        web.getWebViewClient().onPageStarted(webView, loaded, null);
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Fails again to bring the error page back, so its close button can be pressed.
        web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", loaded);
        Thread.sleep(510);
        tmeWebView.findViewById(R.id.tmes_web_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
