// Stand-in for Tencent's tools library (outside code): screen metrics from the context.
package com.tencent.tme.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public class DeviceUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics m = metrics(context);
        return new int[]{m.widthPixels, m.heightPixels};
    }

    public static boolean hasVirtualBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /** The color with its alpha replaced by alpha (0..1). */
    public static int getColorWithAlpha(float alpha, int color) {
        int a = Math.min(255, Math.max(0, Math.round(alpha * 255)));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
