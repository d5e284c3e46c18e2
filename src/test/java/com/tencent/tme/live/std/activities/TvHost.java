package com.tencent.tme.live.std.activities;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.tme.live.framework.view.webview.TMESJSReceiver;
import com.tencent.tme.live.room.RoomHost;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import start.Start;

/** What the player and other clients do to the TV screen, for tests and call files. */
public final class TvHost {
    private TvHost() {
    }

    public static void wifi() {
        RoomHost.network(ConnectivityManager.TYPE_WIFI);
    }

    /** Another client's chat line in a room (the server broadcasts it); returns the HTTP code. */
    public static int chat(String roomId, String openid, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/chat/roomChat?openid=" + openid).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"roomid\":\"" + roomId + "\",\"user_nick\":\"" + openid + "\",\"msg_content\":\"" + text
                    + "\",\"msg_type\":1}").getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    /** The view of the screen in front with this id name (e.g. "img_close"). */
    public static View view(String idName) {
        Activity a = Start.front();
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    public static boolean tap(String idName) {
        return view(idName).performClick();
    }

    /** Taps the child at index of the view with this id name (a tab bar). */
    public static boolean tapChild(String idName, int index) {
        return ((ViewGroup) view(idName)).getChildAt(index).performClick();
    }

    /** Taps the word at index in the open hot-word panel. */
    public static boolean hotWord(int index) {
        return ((ViewGroup) ((ViewGroup) view("list_word")).getChildAt(index)).getChildAt(0).performClick();
    }

    /** The dialog in front: its shown texts. */
    public static String dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the child at index of the view with this id name in the dialog in front. */
    public static boolean dialogTapChild(String idName, int index) {
        Activity a = Start.front();
        ViewGroup g = ShadowDialog.getLatestDialog().findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        return g.getChildAt(index).performClick();
    }

    /** The web tab's page follows a link of its own (a second history entry). */
    public static String webLink(String url) {
        WebView web = webView(view("web_view"));
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(url);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The web tab's page asks the app for a new web view (its JS bridge's openWebView). */
    public static void webOpenWebView(String url) {
        ((TMESJSReceiver) shadowOf(webView(view("web_view"))).getJavascriptInterface("TMESJSReceiver")).openWebView(url);
    }

    /**
     * What the feedback page in the dialog in front does: gets an upload ticket from the server and
     * asks the app (its JS bridge) to upload the logs with it.
     */
    public static String feedbackUpload(String reportLogId) throws Exception {
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/logReport/getTicket").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"report_log_id\":\"" + reportLogId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject ticket = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        ((TMESJSReceiver) shadowOf(page).getJavascriptInterface("TMESJSReceiver"))
                .performAction(new JSONObject().put("type", "500").put("data", ticket).toString());
        return shadowOf(page).getLastLoadedUrl();
    }

    static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) root).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The back key: to the dialog in front if one shows, else to the screen. */
    public static void back() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                shown.get(i).onBackPressed();
                return;
            }
        }
        Start.front().onBackPressed();
    }

    /** The shown texts under a view, " | " between them. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        Start.texts(v, sb);
        return sb.toString();
    }
}
