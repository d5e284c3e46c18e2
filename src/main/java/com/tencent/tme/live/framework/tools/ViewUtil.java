/*
 * Scales a view uniformly so that a design of the given width and height fits inside the screen
 * with its aspect ratio kept.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.tme.tools.DeviceUtils;

public class ViewUtil {
    public static void fitToScreen(ViewGroup view, int width, int height) {
        if (view == null) {
            return;
        }
        try {
            Context context = view.getContext();
            int screenWidth = DeviceUtils.getScreenWidth(context);
            int screenHeight = DeviceUtils.getScreenHeight(context);

            // A zero on any side leaves the scale untouched and avoids dividing by zero.
            if (width == 0 || height == 0 || screenWidth == 0 || screenHeight == 0) {
                return;
            }
            float w = 1.0f * width;
            float h = 1.0f * height;
            float sw = 1.0f * screenWidth;
            float sh = 1.0f * screenHeight;
            float scale = 1.0f;
            // The wider ratio decides the limiting side. Example: a 1000x500 design on an 800x600
            // screen gives 2.0 > 1.33, so scale = 0.8 and the 400px height fits.
            if (w / h > sw / sh) {
                scale = sw / w;
            } else {
                scale = sh / h;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
