/*
 * Robolectric tests of the live overlay's JavaScript bridge. Each test opens a GameActivity with a
 * LiveControllerView. It attaches the WebViewHost singleton to that view's web view, using a proxy
 * LiveHostCallback that records every call. It then acts as the page, calling the jsInvoker
 * interface and reading the reply script the bridge evaluates. The first test covers the handled
 * functions, unknown ones, logging and host callbacks. The second covers picking, cropping, the
 * permission request and uploading of pictures.
 */
package app.live.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import app.live.overlay.LiveControllerView;

import com.evrivel.ue4.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveJsBridgeTest {
    private final List<String> hostCalls = new ArrayList<>();
    private Activity activity;
    private WebViewHost host;
    private ShadowWebView page;

    @Before
    public void openOverlay() {
        // the game's activity loads libUE4, which holds the log uploader's natives
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        LiveControllerView view = new LiveControllerView(activity);
        view.addToWindow();
        // The proxy answers every LiveHostCallback method with null and records its name plus its
        // arguments, for example onRtmpStateNotify[3]. A call with no arguments is recorded by
        // name only.
        LiveHostCallback game = (LiveHostCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveHostCallback.class}, (proxy, method, args) -> {
                    hostCalls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                    return null;
                });
        // The singleton is shared across tests; attach rebinds it to this activity, web view and
        // recorder.
        host = WebViewHost.Holder.INSTANCE;
        host.attach(activity, view.webView, game);
        page = shadowOf(view.webView);
        assertTrue(view.webView.getSettings().getJavaScriptEnabled());
    }

    /** The page calls jsInvoker.invokeHandler; answers the reply script it then gets. */
    private String invoke(String function, String param, long callbackId) {
        LiveJsBridge.JsInvoker invoker = (LiveJsBridge.JsInvoker) page.getJavascriptInterface("jsInvoker");
        invoker.invokeHandler(function, param, callbackId);
        // Replies are evaluated through the main looper, so it is idled before the last script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getLastEvaluatedJavascript();
    }

    /**
     * Builds the exact script the bridge evaluates for a reply. The typeof guard makes it do
     * nothing on a page without the bridge object.
     */
    private static String reply(long callbackId, String json) {
        return "typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(" + callbackId + ", " + json + ")";
    }

    @Test
    public void pageCallsReachTheirTargetsAndRepliesComeBack() {
        assertEquals(reply(1, "{\"version\":2}"), invoke("getJsapiVersion", "{}", 1));
        assertEquals(reply(2, "{\"err_code\":0,\"err_msg\":\"finderInit:ok\"}"), invoke("finderH5Init", "{}", 2));
        assertEquals(reply(3, "{\"err_code\":0,\"err_msg\":\"finderCloseLive:ok\"}"), invoke("finderH5CloseLive", "{}", 3));
        assertEquals(reply(4, "{\"err_code\":0,\"err_msg\":\"jsAutoLogin:ok\"}"), invoke("autoLogin", "{}", 4));
        assertEquals(reply(5, "{\"err_code\":0,\"err_type\":0,\"err_msg\":\"\"}"), invoke("requireAuthorize", "{}", 5));
        // An unknown function replies with err_code -1 plus some message. Removing the closing
        // parenthesis from the expected reply leaves a prefix, so only the start is compared.
        assertTrue(invoke("nosuch", "{}", 6).startsWith(reply(6, "{\"err_code\":-1,").replace(")", "")));
        assertTrue(invoke("switchToBackCamera", "{}", 10).startsWith(reply(10, "{\"err_code\":-1,").replace(")", "")));
        invoke("log", "{\"level\":\"warn\",\"msg\":\"from the page\"}", 7);
        // The page's log call reaches the Android log under tag H5 with its message unchanged.
        assertEquals("from the page", ShadowLog.getLogsForTag("H5").get(0).msg);
        invoke("finderH5HideWebView", "{}", 8);
        invoke("finderH5CloseWebView", "{}", 9);
        host.bridge.onRtmpStateNotifyEvent(3);
        // The whole list is compared, so exactly these four host calls happened, in this order.
        assertEquals(Arrays.asList("onPublishStop", "onRequestHideWebView", "onRequestCloseWebView", "onRtmpStateNotify[3]"), hostCalls);
    }

    @Test
    public void picturesArePickedCroppedAndOnlyTempOnesUploaded() throws Exception {
        ShadowActivity screen = shadowOf(activity);
        invoke("chooseImage", "{\"disable_crop\":false}", 20);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(2002, pick.requestCode);
        // An image picked with RESULT_OK moves on to a crop activity, code 2003, whose intent must
        // grant both read and write on the URI.
        host.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(2003, crop.requestCode);
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, crop.intent.getFlags() & grants);
        host.onActivityResult(2003, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the crop answers the page with an empty localIds list.
        assertEquals(reply(20, "{\"localIds\":[]}"), page.getLastEvaluatedJavascript());

        // without the storage permission the game is asked for it first
        invoke("chooseImage", "{\"disable_crop\":true}", 21);
        // Being first in hostCalls shows that the crop flow above made no host call, and that this
        // request names WRITE_EXTERNAL_STORAGE with code 2007.
        assertEquals("onRequestPermission[[android.permission.WRITE_EXTERNAL_STORAGE], 2007]", hostCalls.get(0));
        // Granting with code 2007 resumes the pick, so the picker starts with code 2002.
        host.onRequestPermissionsResult(2007, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2002, screen.getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/2");
        // The shadow content resolver serves the picked URI as the four bytes of "jpeg".
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("jpeg".getBytes()));
        host.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        String script = page.getLastEvaluatedJavascript();
        // Cuts the JSON object out of the reply script, from the first brace to just before the
        // closing parenthesis, and reads the first localId.
        String localId = new JSONObject(script.substring(script.indexOf('{'), script.length() - 1)).getJSONArray("localIds").getString(0);
        // Dropping the first 22 characters of the localId leaves the path of the cached copy,
        // whose content must equal what was served.
        assertEquals("jpeg", new String(Files.readAllBytes(new File(localId.substring(22)).toPath())));

        assertEquals(reply(22, "{\"err_code\":0,\"err_msg\":\"uploadMediaFile:ok\"}"),
                invoke("uploadMediaFile", new JSONObject().put("localId", localId).toString(), 22));
        // A path that climbs out of tmppic with .. is refused with "get filepath err" and an empty
        // mediaUrl.
        String outside = WebViewHost.LOCAL_ID_PREFIX + host.cacheDir + "/tmppic/../secret.jpg";
        assertEquals(reply(23, "{\"err_msg\":\"get filepath err\",\"mediaUrl\":\"\"}"),
                invoke("uploadMediaFile", new JSONObject().put("localId", outside).toString(), 23));
    }
}
