// Stand-in for the QR code library's scan activity (outside code): a camera stand-in. The code in
// front of its camera is the text of the setting "qrcode.scan.text"; it returns that text as the
// scanned url, with the scene, to the game activity under request code 10066.
package com.tencent.pr.qrcode.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class QRCodeScanActivity extends Activity {
    private static final String TAG = "QRCodeScanActivity";
    public static final int REQUEST_CODE = 10066;

    public static void launchScanActivity(String scene, JSONObject sceneData) {
        Activity game = null;
        try {
            Method m = Class.forName("com.evrivel.ue4.GameActivity").getMethod("getActivity");
            game = (Activity) m.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "no game activity: " + e);
        }
        if (game == null) {
            return;
        }
        Intent intent = new Intent(game, QRCodeScanActivity.class);
        intent.putExtra("sceneName", scene);
        intent.putExtra("sceneData", sceneData == null ? null : sceneData.toString());
        game.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = System.getProperty("qrcode.scan.text", "");
        TextView view = new TextView(this);
        view.setText("QR scan: " + text);
        setContentView(view);
        Intent data = new Intent();
        data.putExtra("url", text);
        data.putExtra("sceneName", getIntent().getStringExtra("sceneName"));
        setResult(text.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
