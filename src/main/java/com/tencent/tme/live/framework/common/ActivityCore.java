/*
 * Acts only when SDK_INT equals O exactly, so 8.1 and later are left alone, and only for an
 * activity whose window theme is translucent or floating. In that case fixedAndroidO sets the
 * orientation stored in the activity's mActivityInfo to unspecified through reflection.
 * isTranslucentOrFloating reads the window attributes from the internal styleable and calls
 * ActivityInfo.isTranslucentOrFloating reflectively. Any reflection failure yields false, and the
 * fix is then skipped.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Android 8.0 (API 26) throws when a translucent or floating activity asks for a fixed
 * orientation; these helpers detect such an activity and clear its orientation.
 */
public class ActivityCore {

    /** Call before super.onCreate. */
    public static void fixedAndroidO(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        try {
            int[] styleable = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            TypedArray ta = activity.obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            boolean result = (boolean) m.invoke(null, ta);
            ta.recycle();
            return result;
        } catch (Throwable e) {
            return false;
        }
    }
}
