/*
 * Starts a QR scan through QRCodeScanActivity and passes a finished scan's URL and scene name to
 * native code. A game's activity-result handler calls handleGameActivityResult, which acts only on
 * request code 10066 with RESULT_OK.
 */
package com.tencent.pr.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.pr.qrcode.jni.QRCodeNativeCalls;
import com.tencent.pr.qrcode.scan.QRCodeScanActivity;

import org.json.JSONObject;

public class QRCodeHelper {
    public static final String TAG = "QRCodeHelper";

    private static final int DEFAULT_QRCODE_SIZE = 400;
    private static final int DEFAULT_QRCODE_WHITE_EDGE = 10;

    /**
     * scene and sceneData go unchanged to the scan activity, which returns sceneName in the
     * result.
     */
    public static void scanQRCode(String scene, JSONObject sceneData){
        QRCodeScanActivity.launchScanActivity(scene,sceneData);
    }

    public static void handleGameActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == 10066 && resultCode == Activity.RESULT_OK){
            Log.d(TAG,"[QRCodeHelper] handleGameActivityResult -- data "+data);
            if(data != null){
                String url = data.getStringExtra("url");
                String scene = data.getStringExtra("sceneName");
                // Forwards when either value is non-empty, so native code may get one of them null
                // or empty.
                if(!TextUtils.isEmpty(scene) || !TextUtils.isEmpty(url)){
                    QRCodeNativeCalls.notifyQRScanResult(url, scene);
                }
            }else{
                Log.d(TAG,"[QRCodeHelper] handleGameActivityResult -- data null but result ok");
            }
        } else{
            // Other request codes and cancelled or failed results are only logged.
            Log.d(TAG,"[QRCodeHelper] handleGameActivityResult exception -- data "+data+" requestCode "+requestCode+" resultCode "+resultCode);
        }
    }
}
