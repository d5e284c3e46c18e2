/*
 * Static helpers for an Activity's screen: hiding the navigation and status bars on devices with
 * virtual keys and keeping them hidden, keeping window content out of the display cutout, reading
 * the system brightness setting, and checking whether a Context is a finishing or destroyed
 * Activity.
 */
package com.tencent.tme.live.framework.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.tme.SystemConfig;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    public static void initHideBottomBar(final View contentView) {
        try {
            if(!DeviceUtils.hasVirtualBar(contentView.getContext())){
                TMELog.e(TAG, "没有虚拟键，不用做全屏设置");
                return;
            }
            // The flags are applied once now, and the listener applies them again after every
            // system UI visibility change, so the bars hide again whenever the system shows them.
            setHideBottomBar(contentView);
            contentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    TMELog.e(TAG, "onSystemUiVisibilityChange visibility = " + visibility);
                    setHideBottomBar(contentView);
                }
            });
        } catch (Exception e) {
            TMELog.e(TAG, "onSystemUiVisibilityChange initHideBottomBar error : " + e.getMessage());
        }
    }

    private static void setHideBottomBar(View contentView) {
        try {
            //隐藏虚拟按键及状态栏
            contentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } catch (Exception e) {
            TMELog.e("BaseDialog", "onSystemUiVisibilityChange setHideBottomBar error : " + e.getMessage());
        }
    }

    public static void setCutOutMode(Window window) {
        int version = SystemConfig.SDK_INT;
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older versions return before
        // touching the window attributes.
        if (version < Build.VERSION_CODES.P) {
            return;
        }
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // NEVER keeps the window's content out of the cutout area.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        window.setAttributes(attributes);
    }

    public static int getBrightness(Context context) {
        if (context == null) {
            return 0;
        }
        // Returns the raw system brightness setting, or 255 if the setting is missing; a null
        // context gives 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }
    /**
     * 当前的activity 是不是死亡
     * @return true  is dead,
     */
    public static boolean isActivityDead(Context mContext) {
        if (mContext == null) {
            return true;
        }
        // A Context that is not an Activity is always reported as alive; an Activity counts as
        // dead when destroyed (checked only on API 17 and above) or finishing.
        if (mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && null != activity && activity.isDestroyed()) {
                return true;
            } else if (null != activity && activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
    
}
