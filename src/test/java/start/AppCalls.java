/*
 * Static calls stand in for what the engine's native plug-ins and Android do in the app area, so
 * the start can replay them as lines. Each callback from the app code goes through game(), which
 * tags it "[engine] " and hands it to GameActivity. openOverlay stores the one shared
 * LiveControllerView, and the size, visibility, region, drag, page and window calls all work on
 * it, so openOverlay has to run first or they throw NullPointerException. The publish helpers turn
 * a request into a sorted map, and the send and share helpers resolve file names under the app's
 * cache folder.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import app.device.ResultCallback;
import app.device.UserStatusChecker;
import app.encoder.EncoderThread;
import app.encoder.H264Encoder;
import app.encoder.H264Listener;
import app.live.jsbridge.LiveHostCallback;
import app.live.jsbridge.LiveJsBridge;
import app.live.jsbridge.WebViewHost;
import app.live.overlay.LiveControllerView;
import app.live.overlay.RemoveWebViewTask;
import app.live.overlay.SetSizeTask;
import app.live.overlay.SetVisibilityTask;
import app.live.overlay.TouchRegionTask;
import app.live.overlay.UnlockRegionTask;

import com.evrivel.ue4.GameActivity;
import com.kwai.opensdk.sdk.model.base.BaseRequest;
import com.kwai.opensdk.sdk.model.publish.PictureRequests;
import com.kwai.opensdk.sdk.model.publish.PublishParams;
import com.kwai.opensdk.sdk.model.publish.VideoRequests;
import com.peldavio.core.GLPlatform;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.send.DouyinSend;
import com.peldavio.douyin.share.DouyinShare;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * What the engine's native plug-ins do through JNI for the app area (make the objects, call
 * their methods), and what Android and the other apps do back (results, answers), as static
 * calls the start can replay. Callbacks to the game print as "[engine] ...".
 */
public final class AppCalls {
    /**
     * Set only by openOverlay; each overlay call below dereferences it and casts its context to
     * Activity.
     */
    private static LiveControllerView overlay;

    private AppCalls() {
    }

    /**
     * Sends every callback line through GameActivity.onEngineCall with one fixed prefix, so these
     * lines print in the same stream as the engine's own calls.
     */
    private static void game(String line) {
        GameActivity.onEngineCall("[engine] " + line);
    }

    /**
     * The checker is started and joined for at most 10 000 ms, so a slow check returns here
     * unfinished and its callback can print later.
     */
    public static void checkUserStatus(String user, String deviceInfo, boolean testEnv, int source) throws Exception {
        UserStatusChecker checker = new UserStatusChecker(new ResultCallback() {
            @Override
            public void onSuccess(String body) {
                game("ResultCallback.onSuccess(" + body + ")");
            }

            @Override
            public void onFailure() {
                game("ResultCallback.onFailure()");
            }
        }, user, deviceInfo, testEnv, source);
        checker.start();
        checker.join(10000);
    }

    /** Encodes frames handed to the codec as its input surface would (Robolectric's codec copies them). */
    public static void encode(int frames) throws Exception {
        // Registers a codec for "video/avc" with 64-byte input and output buffers whose work
        // copies each input buffer to the output unchanged, so each 5-byte frame below comes out
        // as 5 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // The listener prints only sizes and timing, never the bytes, so the output does not
        // depend on buffer contents.
        H264Encoder encoder = new H264Encoder(320, 240, 800, 15, 1, new H264Listener() {
            @Override
            public void onSpsPpsData(ByteBuffer sps, ByteBuffer pps) {
                game("H264Listener.onSpsPpsData(" + sps.capacity() + " bytes, " + pps.capacity() + " bytes)");
            }

            @Override
            public void onH264Data(ByteBuffer buffer, int length, long pts, boolean keyFrame) {
                game("H264Listener.onH264Data(" + length + " bytes, pts " + pts + ", key " + keyFrame + ")");
            }
        });
        // Codec-specific data goes on the shadow codec's pending output format before encoding
        // starts, so the format the codec later reports carries csd-0 and csd-1, five bytes each.
        android.media.MediaFormat format = ReflectionHelpers.getField(Shadow.extract(encoder.codec), "pendingOutputFormat");
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68}));
        EncoderThread thread = new EncoderThread(encoder);
        // Runs frames + 1 times: indices 0 to frames − 1 are picture frames and index frames is
        // the end-of-stream buffer, e.g. frames = 3 gives 0 (key), 1, 2, then 3 (end).
        for (int i = 0; i <= frames; i++) {
            if (i == frames) {
                // the last frame ends the stream once the earlier ones are drained
                java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
                // A countDown posted to the encoder thread's handler runs only after every message
                // queued before it, so awaiting it means the earlier frames have been handled
                // before the end-of-stream buffer is queued.
                thread.handler.post(drained::countDown);
                drained.await();
            }
            int index = encoder.codec.dequeueInputBuffer(0);
            encoder.codec.getInputBuffer(index).put(new byte[]{0, 0, 0, 1, (byte) i});
            // Only the first buffer is flagged as a key frame and only the last as end of stream;
            // all others carry no flag.
            int flags = i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : i == frames ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
            // Timestamps start at 1 000 000 µs and step 66 000 µs, e.g. i = 2 gives 1 132 000; the
            // long literal keeps the product in long arithmetic, and the size 5 matches the five
            // bytes put above.
            encoder.codec.queueInputBuffer(index, 0, 5, 1_000_000 + i * 66_000L, flags);
            if (i < frames) {
                // Message 2 follows each picture frame but not the end-of-stream buffer.
                thread.handler.sendEmptyMessage(2);
            }
        }
        // After message 1 this polls running every 10 ms with no time limit, returning only once
        // the thread reports it is no longer running.
        thread.handler.sendEmptyMessage(1);
        while (thread.running) {
            Thread.sleep(10);
        }
        game("encoder stopped: encoding " + encoder.encoding);
    }

    /** The live overlay on the game's activity, joined to the JS bridge. */
    public static void openOverlay(Activity activity) {
        // The view is created and added to the window before attach, which receives its webView.
        overlay = new LiveControllerView(activity);
        overlay.addToWindow();
        // Every call on the host callback is printed with its arguments and answered with null;
        // deepToString renders arguments 1 and "ok" as "[1, ok]", and a call with no arguments
        // prints "()".
        LiveHostCallback callback = (LiveHostCallback) Proxy.newProxyInstance(AppCalls.class.getClassLoader(),
                new Class<?>[]{LiveHostCallback.class}, (proxy, method, args) -> {
                    game("LiveHostCallback." + method.getName() + (args == null ? "()" : Arrays.deepToString(args)));
                    return null;
                });
        // activityResult and permissionResult below reach the overlay through this same singleton.
        WebViewHost.Holder.INSTANCE.attach(activity, overlay.webView, callback);
    }

    public static String overlayWindow() {
        // Reads the container's parameters as WindowManager.LayoutParams and prints, e.g., "x 0 y
        // 40 300x200 shown".
        android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) overlay.container.getLayoutParams();
        return "x " + p.x + " y " + p.y + " " + p.width + "x" + p.height + (overlay.container.isShown() ? " shown" : " hidden");
    }

    /**
     * This and the next four calls each hand one task object to runOnUiThread on the overlay's
     * activity.
     */
    public static void setSize(int width, int height) {
        ((Activity) overlay.context).runOnUiThread(new SetSizeTask(overlay, width, height));
    }

    public static void setVisibility(boolean hidden) {
        ((Activity) overlay.context).runOnUiThread(new SetVisibilityTask(overlay, hidden));
    }

    public static void touchRegion(int left, int top, int right, int bottom) {
        ((Activity) overlay.context).runOnUiThread(new TouchRegionTask(overlay, new Rect(left, top, right, bottom)));
    }

    public static void unlockRegion() {
        ((Activity) overlay.context).runOnUiThread(new UnlockRegionTask(overlay));
    }

    public static void removeWebView() {
        ((Activity) overlay.context).runOnUiThread(new RemoveWebViewTask(overlay));
    }

    /** A finger dragging the panel dx, dy pixels on screen. */
    public static void drag(int dx, int dy) {
        // Three events are sent to the web view: DOWN at screen (100, 100), then MOVE and UP at
        // (100 + dx, 100 + dy); with dx = 30 the move lands at x 130.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            int step = i == 0 ? 0 : 1;
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], 100 + step * dx, 100 + step * dy, 0);
            // Every event keeps the view-relative position (50, 50), so only the screen
            // coordinates given to obtain differ between them.
            event.setLocation(50, 50);
            overlay.webView.dispatchTouchEvent(event);
        }
    }

    /** The page calls jsInvoker.invokeHandler; answers the script the page then gets, if any. */
    public static String page(String function, String param, long callbackId) {
        ShadowWebView web = Shadow.extract(overlay.webView);
        // The page's reply is detected as a change in the last evaluated script; the main looper
        // is idled first so replies posted to it run, and a reply identical to the previous script
        // reads as "(no reply)".
        String before = web.getLastEvaluatedJavascript();
        ((LiveJsBridge.JsInvoker) web.getJavascriptInterface("jsInvoker")).invokeHandler(function, param, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        String after = web.getLastEvaluatedJavascript();
        return after == null || after.equals(before) ? "(no reply)" : after;
    }

    /** Android hands the game's activity a result, which it forwards to the overlay's host. */
    public static void activityResult(int requestCode, int resultCode, String uri) {
        // A null uri gives a null data intent rather than an empty one.
        WebViewHost.Holder.INSTANCE.onActivityResult(requestCode, resultCode, uri == null ? null : new Intent().setData(Uri.parse(uri)));
    }

    public static void permissionResult(int requestCode, boolean granted) {
        // Always reports the one storage permission; granted maps to 0 (PERMISSION_GRANTED),
        // otherwise −1 (PERMISSION_DENIED).
        WebViewHost.Holder.INSTANCE.onRequestPermissionsResult(requestCode, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{granted ? 0 : -1});
    }

    /**
     * Serialises the request into a Bundle and prints its checkArgs result followed by the
     * bundle's entries; the TreeMap sorts the keys so the line is stable from run to run.
     */
    private static String kwai(BaseRequest request) {
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        return "checkArgs " + request.checkArgs() + " " + new java.util.TreeMap<>(bundleMap(bundle));
    }

    private static java.util.Map<String, Object> bundleMap(Bundle bundle) {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    /** Files named relative to the app's cache folder (comma separated), as absolute paths. */
    private static String cache(String names) {
        // An empty list is returned as is, so no cache path is built from it; otherwise
        // "a.jpg,b.jpg" becomes the cache folder's path joined with each name, comma separated.
        if (names.isEmpty()) {
            return names;
        }
        StringBuilder paths = new StringBuilder();
        for (String name : names.split(",")) {
            paths.append(paths.length() == 0 ? "" : ",").append(new java.io.File(
                    org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name).getPath());
        }
        return paths.toString();
    }

    /** The file is named relative to the cache folder. */
    public static String kwaiPicture(String path) {
        PictureRequests.SinglePicturePublish request = new PictureRequests.SinglePicturePublish();
        request.payload = new PublishParams();
        // cache returns one joined string, so the media list always holds a single element, even
        // when path names several files.
        request.payload.mediaFiles = Arrays.asList(cache(path));
        return kwai(request);
    }

    public static String kwaiVideo(String path, String cover) {
        VideoRequests.SingleVideoPublish request = new VideoRequests.SingleVideoPublish();
        request.payload = new PublishParams();
        request.payload.mediaFiles = Arrays.asList(cache(path));
        // The cover passes through cache too, so an empty cover stays empty.
        request.coverFile = cache(cover);
        return kwai(request);
    }

    /** Android installs the Douyin app. */
    public static void installDouyin() {
        PackageInfo douyin = new PackageInfo();
        // Only the package name is set, which is enough for a later lookup by package name to find
        // it in the shadow package manager.
        douyin.packageName = com.bytedance.sdk.open.douyin.a.a_2.DOUYIN_PACKAGE;
        shadowOf(GLPlatform.getActivity().getPackageManager()).installPackage(douyin);
    }

    /** Images and videos are named relative to the cache folder. */
    public static void douyinSend(int type, String title, String content, String link, String thumb, String images, String video, String extra) {
        // Images and video are resolved under the cache folder; thumb is passed through unchanged.
        new DouyinSend().send(type, title, content, link, thumb, cache(images), cache(video), extra);
    }

    public static void douyinShare(int type, String title, String content, String link, String thumb, String images, String video, String extra) {
        new DouyinShare().share(type, title, content, link, thumb, cache(images), cache(video), extra);
    }

    /** The Douyin app answers a send (2) or share (1) by starting the game's entry activity. */
    public static void douyinAnswer(int type, int errorCode) {
        // The started intent is picked up and launched by the start's settle loop, like any other
        // started activity.
        Activity game = GLPlatform.getActivity();
        game.startActivity(new Intent(game, DouYinEntryActivity.class)
                .putExtra("_bytedance_params_type", type).putExtra("_bytedance_params_error_code", errorCode));
    }
}
