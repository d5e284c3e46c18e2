package com.tencent.pr.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evrivel.ue4.GameActivity;
import com.tencent.pr.qrcode.scan.QRCodeScanActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class QRCodeHelperTest {

    /** Scans with the stand-in camera seeing `text`; Android hands the result back to the game. */
    private static List<String> scan(String text) throws Exception {
        GameActivity game = Start.launch();
        System.setProperty("qrcode.scan.text", text);
        QRCodeHelper.scanQRCode("room", new JSONObject("{\"roomId\":9}"));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10066, started.requestCode);
        Activity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return GameActivity.ENGINE_CALLS;
    }

    @After
    public void clearText() {
        System.clearProperty("qrcode.scan.text");
    }

    @Test
    public void scanResultReachesTheEngine() throws Exception {
        assertEquals(List.of("[native] QRCodeNativeCalls.notifyQRScanResult(http://127.0.0.1:18080/misc/room?id=9, room)"),
                scan("http://127.0.0.1:18080/misc/room?id=9"));
    }

    @Test
    public void cancelledScanOrOtherResultsSendNothing() throws Exception {
        assertEquals(List.of(), scan(""));
        QRCodeHelper.handleGameActivityResult(10066, Activity.RESULT_OK, null);
        QRCodeHelper.handleGameActivityResult(10067, Activity.RESULT_OK, new android.content.Intent().putExtra("url", "x"));
        assertEquals(List.of(), GameActivity.ENGINE_CALLS);
    }
}
