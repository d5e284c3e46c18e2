// Stand-in for the QR code library's JNI bridge (outside code): the engine's native side receives
// the scan result; the native stand-in (libUE4, loaded by the game) prints it.
package com.tencent.pr.qrcode.jni;

public class QRCodeNativeCalls {
    public static native void notifyQRScanResult(String url, String sceneName);
}
