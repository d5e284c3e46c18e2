// Stand-in for the UE4 game's activity (outside code: the engine's Java side). The launcher: it
// loads the engine's native library (stubs/native, libUE4), gives the live SDK its context, runs
// the SurfaceView fix, plays the launch video through SplashManager, and prints every call the
// SDKs make into the engine (the native stand-in hands each one to onEngineCall).
package com.evrivel.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.evrivel.ue4.surfaceviewfix.SurfaceViewRFix;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity {
    /** Every call the engine received, in order, as printed. */
    public static final List<String> ENGINE_CALLS = new ArrayList<>();
    private static boolean sLoaded;
    private SplashManager splash;

    static {
        loadEngine();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // The engine's SurfaceView fix (its hook libraries ship beside the game's) and launch video.
        SurfaceViewRFix.startSurfaceViewFix(false, false, getApplicationInfo().nativeLibraryDir + "/libvbhook.so");
        splash = new SplashManager(this, layout, 1);
        splash.SetCallbackListener(fail -> onEngineCall("[engine] SplashManager.OnSplashComplete(" + fail + ")"));
        // The engine hands the live SDK its context (by name: the SDK may be left out of a build).
        try {
            Class.forName("com.tencent.tme.live.std.api.TMESLiveSDKManager")
                    .getMethod("setContext", android.content.Context.class).invoke(null, this);
        } catch (Throwable e) {
            System.out.println("[engine] live SDK not available: " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        splash.Pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        splash.Resume();
    }

    /** Called by the native stand-in for each engine call. */
    public static void onEngineCall(String line) {
        synchronized (ENGINE_CALLS) {
            ENGINE_CALLS.add(line);
        }
        System.out.println(line);
    }

    /**
     * Loads libUE4. A JVM binds a library to one class loader, so another loader (a new
     * Robolectric sandbox) gets its own copy of the file.
     */
    private static synchronized void loadEngine() {
        if (sLoaded) {
            return;
        }
        try {
            System.loadLibrary("UE4");
            sLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
                File lib = new File(dir, System.mapLibraryName("UE4"));
                if (lib.isFile()) {
                    try {
                        File copy = File.createTempFile("UE4", ".so");
                        copy.deleteOnExit();
                        Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        System.load(copy.getAbsolutePath());
                        sLoaded = true;
                        return;
                    } catch (Throwable t) {
                        System.out.println("[engine] libUE4 not loaded: " + t);
                    }
                }
            }
            System.out.println("[engine] libUE4 not loaded: " + e.getMessage());
        }
    }

    // The game's headphone detection (tmgp) and QR scan (pr) libraries, as the engine's activity
    // hosts them (by name: a library may be left out of a build).
    private static GameActivity sActivity;
    private android.content.BroadcastReceiver headsetReceiver;

    /** The running game activity, which the SDKs find by reflection. */
    public static Activity getActivity() {
        return sActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sActivity = this;
        if (headsetReceiver != null) {
            return;
        }
        // HEADSET_PLUG reaches only receivers registered at run time.
        try {
            Class<?> cls = Class.forName("com.tencent.tmgp.headphonedetectlib.HeadsetStatusChangeEventReceiver");
            android.content.IntentFilter filter = new android.content.IntentFilter();
            for (String action : (String[]) cls.getField("HEADPHONE_ACTIONS").get(null)) {
                filter.addAction(action);
            }
            headsetReceiver = (android.content.BroadcastReceiver) cls.getDeclaredConstructor().newInstance();
            registerReceiver(headsetReceiver, filter, RECEIVER_EXPORTED);
        } catch (Throwable e) {
            System.out.println("[engine] headset detection not available: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        splash.Release();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Class.forName("com.tencent.pr.qrcode.QRCodeHelper").getMethod("handleGameActivityResult",
                    int.class, int.class, android.content.Intent.class).invoke(null, requestCode, resultCode, data);
        } catch (Throwable e) {
            System.out.println("[engine] QR code helper not available: " + e);
        }
    }
}
