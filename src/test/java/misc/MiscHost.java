package misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evrivel.ue4.GameActivity;
import com.tencent.pr.qrcode.QRCodeHelper;
import com.tencent.pr.qrcode.scan.QRCodeScanActivity;
import com.tencent.tmes.live.wx.WxCommunityManager;
import com.tencent.up.nb.core.NBBaseContainer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import start.Start;

/**
 * What Android and the game's screens do for the misc jobs, for call files and tests: the system's
 * broadcasts, a camera scan with its activity result, a screen showing a Hippy bundle, and the live
 * room's WeChat community tab.
 */
public final class MiscHost {
    private static NBBaseContainer sContainer;

    private MiscHost() {
    }

    /** Takes the engine's calls so far that went to `cls` ("[native] cls.method(...)"). */
    public static List<String> engineCalls(String cls) {
        List<String> calls = new ArrayList<>();
        synchronized (GameActivity.ENGINE_CALLS) {
            for (String line : GameActivity.ENGINE_CALLS) {
                if (line.startsWith("[native] " + cls + ".")) {
                    calls.add(line);
                }
            }
            GameActivity.ENGINE_CALLS.clear();
        }
        return calls;
    }

    /** A system broadcast with one int extra (no extra for a null key). */
    public static String broadcast(String action, String extra, int value) {
        Intent intent = new Intent(action);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return action;
    }

    /**
     * The game asks for a scan; the stand-in camera sees `text`, and Android hands the scan
     * activity's result back to the game activity.
     */
    public static String scanQR(String scene, String sceneData, String text) throws Exception {
        GameActivity game = (GameActivity) GameActivity.getActivity();
        System.setProperty("qrcode.scan.text", text);
        QRCodeHelper.scanQRCode(scene, new JSONObject(sceneData));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<QRCodeScanActivity> scan = Robolectric.buildActivity(QRCodeScanActivity.class, started.intent).create();
        ShadowActivity scanner = shadowOf(scan.get());
        boolean finished = scan.get().isFinishing();
        shadowOf(game).receiveResult(started.intent, scanner.getResultCode(), scanner.getResultIntent());
        scan.destroy();
        return "request " + started.requestCode + ", finished " + finished + ", result " + scanner.getResultCode();
    }

    /** The screen in front shows a Hippy bundle over the game (in place of the last one); its monitor codes print as "[monitor] code msg". */
    public static String showBundle(String url, String md5, String module, String params) {
        Activity front = Start.front();
        if (sContainer != null && sContainer.getParent() != null) {
            ((ViewGroup) sContainer.getParent()).removeView(sContainer);
        }
        sContainer = NBBaseContainer.newInstance(front, url, md5, "", "0", module, params);
        sContainer.setMonitorListener((code, msg) -> System.out.println("[monitor] " + code + " " + msg));
        front.addContentView(sContainer, new ViewGroup.LayoutParams(-1, -1));
        return front.getClass().getSimpleName();
    }

    /** The live room's WeChat community tab asks for its page; the URL prints as "[wx] url". */
    public static String wxCommunityPage() {
        WxCommunityManager.getWxCommunityPage(url -> System.out.println("[wx] " + url));
        return "asked";
    }

    /** The back key on the screen showing the bundle. */
    public static boolean back() {
        return sContainer.onBackPressed();
    }
}
