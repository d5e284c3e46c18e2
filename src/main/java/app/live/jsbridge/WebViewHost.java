/*
 * Sets up the live overlay and routes its results back to the page. attach stores the activity,
 * WebView and game callback, creates a LiveJsBridge, exposes its jsInvoker to page scripts and
 * makes the bridge the live service's callback. Picture requests return through the host activity:
 * a granted 2007 opens the gallery as 2002. A 2002 result either starts a crop or is copied, and a
 * 2003 crop result is copied, into a temp path that goes back to the page as a localId. The other
 * methods read fields that attach sets, so attach must run first.
 */
package app.live.jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.xlog.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overlay's host: holds the WebView and game callback the bridge reads, joins the bridge to
 * the WebView (as jsInvoker) and to the live service, and takes the results of the bridge's
 * pick (2002), crop (2003) and permission (2007) requests.
 */
public class WebViewHost {
    /**
     * Put before a picture's path to make its localId; uploadMediaFile drops these 22 chars.
     */
    public static final String LOCAL_ID_PREFIX = "wxLocalResource://file";

    /**
     * The nested class holds one shared instance, created when Holder is first used.
     */
    public static class Holder {
        public static final WebViewHost INSTANCE = new WebViewHost();
    }

    public Context context;
    public WebView webView;
    public LiveHostCallback callback;
    public String cacheDir;
    public LiveJsBridge bridge;
    /**
     * Callback id of the page's pending requireAuthorize, or null when none waits; a second
     * requireAuthorize replaces the first.
     */
    private Long authorizeCallbackId;

    /**
     * Runs on the UI thread, where the bridge's handler binds.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void attach(Activity activity, WebView webView, LiveHostCallback callback) {
        this.context = activity;
        this.webView = webView;
        this.callback = callback;
        this.cacheDir = activity.getCacheDir().getAbsolutePath();
        bridge = new LiveJsBridge(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // "jsInvoker" is the global name under which page scripts reach the bridge.
        webView.addJavascriptInterface(bridge.jsInvoker, "jsInvoker");
        IlinkliveInstance.getInstance().ilinklive.setCallback(bridge);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The page's requireAuthorize is answered when the live service's login completes.
     */
    public void requireAuthorize(long callbackId) {
        // Kept before autoLogin starts so notifyLoginComplete has the id to answer.
        authorizeCallbackId = callbackId;
        IlinkliveInstance.getInstance().ilinklive.autoLogin(callbackId);
    }

    public void notifyLoginComplete(int errCode, int errType, String errMsg) {
        Log.i("IlinkLiveImpl", "login complete: " + errCode);
        // A login result with no pending request is only logged.
        if (authorizeCallbackId == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("err_code", errCode);
            result.put("err_type", errType);
            result.put("err_msg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.replyToJs(authorizeCallbackId, result.toString());
        // Cleared so a later login completion does not answer the same page callback twice.
        authorizeCallbackId = null;
    }

    /**
     * The host activity forwards its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are left to the rest of the activity.
        if (requestCode != 2002 && requestCode != 2003) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        // Cancelled, or a pick with no URI: the page gets an empty localIds reply. A 2003 result
        // needs no URI because the crop writes to cropOutputPath.
        if (resultCode != Activity.RESULT_OK || (requestCode == 2002 && uri == null)) {
            bridge.replyEmptyLocalIds();
            return;
        }
        // With cropping on, the picked image goes to the crop first, and its result returns later
        // as 2003.
        if (requestCode == 2002 && !bridge.disableCrop) {
            bridge.startCrop(uri);
            return;
        }
        String path = bridge.createTempPicPath();
        boolean copied;
        if (requestCode == 2002) {
            copied = copyPicked(uri, path);
        } else if (Build.VERSION.SDK_INT >= 29) {
            copied = bridge.copyFromMediaStore(bridge.cropOutputPath, path, true);
        } else {
            copied = bridge.copyFile(bridge.cropOutputPath, path);
        }
        if (!copied) {
            bridge.replyEmptyLocalIds();
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("localIds", new JSONArray().put(LOCAL_ID_PREFIX + path));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Answers bridge.callbackId, the page callback of the pending picture request.
        bridge.replyToJs(bridge.callbackId, result.toString());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2007) {
            return;
        }
        // Only the first permission's result is checked; an empty grantResults counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 2002);
        } else {
            Log.w("IlinkLiveImpl", "permission denied: " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            bridge.replyEmptyLocalIds();
        }
    }

    private boolean copyPicked(Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | NullPointerException e) {
            Log.e("IlinkLiveImpl", "copy picked image failed: " + e);
            return false;
        }
    }
}
