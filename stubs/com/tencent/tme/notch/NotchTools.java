// Stand-in for Tencent's notch library (outside code): full screen, cut-out read from the
// window's insets.
package com.tencent.tme.notch;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.tme.notch.core.NotchProperty;

public class NotchTools {
    private static final NotchTools INSTANCE = new NotchTools();

    public interface OnNotchCallBack {
        void onNotchPropertyCallback(NotchProperty property);
    }

    public static NotchTools getFullScreenTools() {
        return INSTANCE;
    }

    public void fullScreenUseStatus(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity, OnNotchCallBack callBack) {
        fullScreenUseStatus(activity.getWindow());
        NotchProperty property = new NotchProperty();
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            int height = Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                    cutout.getSafeInsetTop());
            property.setNotch(height > 0);
            property.setNotchHeight(height);
        }
        if (callBack != null) {
            callBack.onNotchPropertyCallback(property);
        }
    }
}
