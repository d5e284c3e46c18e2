/*
 * Shows centred toasts with a custom styled TextView, reusing one static Toast. The current
 * activity from LifecycleTaskManager supplies the context for the view, and without an activity
 * show does nothing. cancel drops the shared Toast, so the next show builds a new one.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.LifecycleTaskManager;
import com.tencent.tme.tools.DeviceUtils;

/**
 * Toast 弹出框
 */
public class ToastUtil {
    /**
     * One Toast is shared by all show calls. It is created on the application context and set back
     * to null by cancel.
     */
    public static Toast toast;

    private static final String TOAST_TAG = "tme_video_toast";
    private static final String TOAST_BIG_TAG = "tme_video_toast_big";

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     */
    public static void show(String text) {
        // Delegates to the two-argument overload with the short duration.
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence sequence, int duration) {
        Context activity = LifecycleTaskManager.getCurrentActivity();
        if(activity == null){
            return;
        }

        if(toast == null){
            toast = new Toast(activity.getApplicationContext());
        }

        // A new view is built on each call and replaces the previous one on the shared Toast, so
        // text and style start fresh.
        TextView toastView = createToastView(activity);
        toastView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toastView.setText(sequence);
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static TextView createToastView(Context ctx) {
        TextView toastView = new TextView(ctx);
        // Horizontal padding comes from a dimension resource and vertical padding is a fixed 5dp
        // in pixels. The size 11 uses setTextSize's default sp unit.
        int hoz_margin = ctx.getResources().getDimensionPixelSize(R.dimen.tmes_dimen_toast_horizontal_padding);
        int ver_margin = DeviceUtils.dip2px(ctx, 5);
        ImageLoaderUtil.loadBackground(R.drawable.tmes_img_common_toast_bg, toastView);
        toastView.setGravity(Gravity.CENTER);
        toastView.setPadding(hoz_margin, ver_margin, hoz_margin, ver_margin);
        toastView.setTextSize(11);
        toastView.setTextColor(ctx.getResources().getColor(R.color.tmes_color_common_toast_content));
        return toastView;
    }

    public static void cancel(){
        if(toast != null){
            toast.cancel();
            // Clearing the field makes the next show create a new Toast instead of reusing the
            // cancelled one.
            toast = null;
        }
    }
}
