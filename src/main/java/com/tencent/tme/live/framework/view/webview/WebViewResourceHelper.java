/*
 * Once per process on API 21 and 22, asks the hidden WebViewFactory which WebView package is
 * loaded and adds that package's APK to the app's AssetManager through the hidden addAssetPath.
 * Reflection failures go out as exceptions to the caller.
 */
package com.tencent.tme.live.framework.view.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Android 5.x 上 WebView 的资源不在应用的 AssetManager 里，创建 WebView 时会找不到资源，
 * 这里把 WebView 包的资源路径加进来。
 */
public class WebViewResourceHelper {

    private static boolean sAdded = false;

    public static synchronized void addChromeResourceIfNeeded(Context context) throws Exception {
        // sAdded is set only after addAssetPath succeeds, so a call that returned early, or threw,
        // is tried again next time.
        if (sAdded || context == null) {
            return;
        }
        // Only LOLLIPOP (21) and LOLLIPOP_MR1 (22) continue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        Method getInfo = factory.getDeclaredMethod("getLoadedPackageInfo");
        getInfo.setAccessible(true);
        // The static method takes a null receiver; a null result leaves sAdded false and adds
        // nothing.
        PackageInfo info = (PackageInfo) getInfo.invoke(null);
        if (info == null || info.applicationInfo == null) {
            return;
        }
        AssetManager assets = context.getResources().getAssets();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        // sourceDir is the path of the WebView package's APK.
        addAssetPath.invoke(assets, info.applicationInfo.sourceDir);
        sAdded = true;
    }
}
