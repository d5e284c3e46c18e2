/*
 * Bridge between native code and the video payment flow. Opening a pay page is posted to the main
 * thread, where the SDK is first initialised with the auth info and then opens the URL. Strings
 * are RSA-encrypted with a Base64 public key through RSAUtils and returned as Base64. Pay results
 * and H5 report maps are logged and then passed to native methods.
 */
package com.tencent.tvideo.pay.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tvideo.pay.delegate.TVideoPayLogImpl;
import com.tencent.tvideo.pay.util.RSAUtils;

import java.util.Map;

public class TVideoPayJni {
    private static final String TAG = "TVideoPayJni";
    private static final TVideoPayLogImpl logImpl = new TVideoPayLogImpl();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * openTVideoPayPage.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 打开观影支付界面
    public static void openTVideoPayPage(final String url, final TVideoPayAuthInfo authInfo) {
        logImpl.i(TAG, "JNI openTVideoPayPage - " + url + "  " + authInfo);
        // A null or empty URL is ignored: nothing is posted and the SDK is not initialised.
        if (!TextUtils.isEmpty(url)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Initialisation runs first inside the same runnable, so the page opens with
                    // the auth info passed in this call.
                    TVideoPaySdk.INSTANCE.initSdk(authInfo);
                    TVideoPaySdk.INSTANCE.openTVideoPayPage(url);
                }
            });
        }
    }

    // 加密字符串
    public static String encryptStringWithPublicKey(String plainText, String key) {
        try {
            // The text is turned into bytes with the platform default charset; Base64.DEFAULT
            // breaks longer output into lines and appends a newline.
            String encryptedBase64 = Base64.encodeToString(RSAUtils.encryptByPublicKey(plainText.getBytes(), key), Base64.DEFAULT);
            logImpl.i(TAG, "JNI encryptStringWithPublicKey, result= " + encryptedBase64);
            return encryptedBase64;
        } catch (Exception e) {
            logImpl.e(TAG, "JNI encryptStringWithPublicKey, error= " + e.getMessage());
            // Any failure, including a null text or a key that cannot be parsed, yields an empty
            // string instead of an exception.
            return "";
        }
    }

    // 通知支付结果
    public static int notifyPayResult(int apiInnerCode, String innerMsg, String outMsg) {
        logImpl.i(TAG, "JNI notifyPayResult, errCode= " + apiInnerCode + ", errMsg= " + innerMsg);
        int nativeRet = nativeNotifyPayResult(apiInnerCode, innerMsg, outMsg);
        logImpl.i(TAG, "JNI notifyPayResult, result = " + nativeRet);
        return nativeRet;
    }

    // H5上报
    public static void doH5Report(Map<String, String> m) {
        logImpl.i(TAG, "JNI doH5Report - " + m);
        nativeDoH5Report(m);
    }

    // jni call native
    private static native int nativeNotifyPayResult(int apiInnerCode, String innerMsg, String outMsg);
    private static native int nativeDoH5Report(Map<String, String> m);
}
