/*
 * Checks that a scan answered with request code 10066 and RESULT_OK reaches the engine as
 * QRCodeNativeCalls.notifyQRScanResult with the scanned URL and the type, and that a cancelled
 * scan, a null intent or another request code reach nothing.
 */
package com.tencent.pr.qrcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import misc.MiscHost;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class QRCodeHelperTest {

    @Test
    public void scanResultReachesTheEngine() throws Exception {
        Start.launch();
        // scanQR returns a summary of the activity result: code 10066 and result -1, which is
        // RESULT_OK.
        assertEquals("request 10066, finished true, result -1", MiscHost.scanQR("room", "{\"roomId\":9}", "http://127.0.0.1:18080/misc/room?id=9"));
        assertEquals(List.of("[native] QRCodeNativeCalls.notifyQRScanResult(http://127.0.0.1:18080/misc/room?id=9, room)"),
                MiscHost.engineCalls("QRCodeNativeCalls"));
    }

    @Test
    public void cancelledScanOrOtherResultsSendNothing() throws Exception {
        Start.launch();
        assertEquals("request 10066, finished true, result 0", MiscHost.scanQR("room", "{}", ""));
        // RESULT_OK with null data and request code 10067 with a url both send nothing.
        QRCodeHelper.handleGameActivityResult(10066, Activity.RESULT_OK, null);
        QRCodeHelper.handleGameActivityResult(10067, Activity.RESULT_OK, new Intent().putExtra("url", "x"));
        assertEquals(List.of(), MiscHost.engineCalls("QRCodeNativeCalls"));
    }
}
