/*
 * Adjusts a window for screen cutouts and the system navigation bar. setCutOutMode keeps content
 * out of the cutout area on Android P and later. initHideBottomBar first asks hasVirtualBar, which
 * compares the display's real size with its usable size. If a bar is found, it hides the bars with
 * immersive-sticky flags and reapplies them on every system UI visibility change.
 */
package com.tencent.tmes.tkuikly.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.tmes.tkuikly.common.TMESConstants;

import java.lang.reflect.Method;

public class KDeviceUtils {
    private static final String TAG = "KDeviceUtils";

    /**
     * 刘海屏适配
     */
    public static void setCutOutMode(Window window) {
        // layoutInDisplayCutoutMode exists only from API level 28 (P), so earlier versions return
        // before touching it.
        if (TMESConstants.androidSDKVersion < Build.VERSION_CODES.P) {
            return;
        }
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // NEVER stops the window from ever being laid out into the cutout area.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        window.setAttributes(lp);
    }

    /**
     * 底部导航栏适配（长屏处理）
     */
    public static void initHideBottomBar(Context context, final Window window) {
        try {
            // Devices without a navigation bar get neither the hidden bars nor the listener.
            if (!KDeviceUtils.hasVirtualBar(context)) {
                return;
            }
            setHideBottomBar(window);
            // The system can clear sticky immersive mode, so the listener reapplies the flags
            // after every change; a null window throws here and the exception is caught and
            // logged.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                // 系统栏可见性变化时重新隐藏导航栏
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    KDeviceUtils.setHideBottomBar(window);
                }
            });
        } catch (Exception e) {
            KTLog.e(TAG, "onSystemUiVisibilityChange initHideBottomBar error : " + e.getMessage());
        }

    }

    public static void setHideBottomBar(Window window) {
        try {
            // The LAYOUT flags keep content laid out as if the bars were absent, FULLSCREEN and
            // HIDE_NAVIGATION hide the status and navigation bars, and IMMERSIVE_STICKY lets a
            // swipe show them only briefly.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            KTLog.e(TAG, "onSystemUiVisibilityChange setHideBottomBar error : " + e.getMessage());
        }
    }

    /**
     * 检测是否有virtual bar
     * 判断是否有虚拟导航栏
     */
    public static boolean hasVirtualBar(Context context) {
        if (context == null) {
            return false;
        }
        boolean hasVirtualBar = false;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is called by reflection; any failure leaves the result false.
            Class<?> display = Class.forName("android.view.Display");
            Method method = display.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(defaultDisplay, realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            int showHeight = windowManager.getDefaultDisplay().getHeight();
            int showWidth = windowManager.getDefaultDisplay().getWidth();
            // The shown size excludes system decorations, so a gap in either dimension means a bar
            // takes space; for example, a real height of 2340 against 2210 shown gives vh 130 and
            // a result of true.
            int vh = realHeight - showHeight;
            int vw = realWidth - showWidth;
            KTLog.e("hasVirtualBar", "vh : " + vh);
            KTLog.e("hasVirtualBar", "vw : " + vw);
            if (vh != 0 || vw != 0) {
                hasVirtualBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasVirtualBar;
    }
}
