/*
 * Shows short text tips over a video container in two styles and hides each one DURATION
 * milliseconds later. showTips picks the style from the bean. showToVideo and showFullToastToVideo
 * each find their TextView in the container by tag, or create and add it, then set the text and
 * repost a delayed hide task. The two hide tasks are kept per instance, so a repeat call can
 * cancel the pending hide and restart the timer, and onClear cancels both and drops them.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.tools.DeviceUtils;

public class VideoTips {
    private static final String TOAST_TAG = "tm_video_toast";
    private static final String TOAST_FULL_TAG = "tme_video_toast_full";

    /**
     * Display time in milliseconds, counted from the latest show call for a style, because each
     * call cancels the pending hide first. Example: calls at 0 ms and 2000 ms hide the tip at 5000
     * ms.
     */
    private static final int DURATION = 3000;
    /**
     * Hide tasks for the centered tip and the full-width tip. Each is bound to the view it was
     * created with, and is null before the first show of that style or after onClear.
     */
    private Runnable mToastRunnable;
    private Runnable mToastFullRunnable;

    private static TextView createToastView(Context context) {
        TextView tv = new TextView(context);
        int hPadding = context.getResources().getDimensionPixelSize(R.dimen.tmes_dimen_toast_horizontal_padding);
        int vPadding = DeviceUtils.dip2px(context, 5);
        ImageLoaderUtil.loadBackground(R.drawable.tmes_img_common_toast_bg, tv);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(hPadding, vPadding, hPadding, vPadding);
        tv.setTextSize(11);
        tv.setTextColor(context.getResources().getColor(R.color.tmes_color_common_toast_content));
        return tv;
    }

    /**
     * Single horizontally centered line with only top padding, so the text sits near the top of
     * the 80-unit-high strip that showFullToastToVideo gives it.
     */
    private static TextView createFullToastView(Context context) {
        TextView tv = new TextView(context);
        ImageLoaderUtil.loadBackground(R.drawable.tme_player_tips_bg, tv);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setSingleLine();
        tv.setPadding(0, DeviceUtils.dip2px(context, 22), 0, 0);
        tv.setTextSize(11);
        return tv;
    }

    private static Runnable createHideRunnable(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                // Any exception from setVisibility is caught and printed instead of propagating
                // out of the posted task.
                try {
                    view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void showTips(RelativeLayout container, VideoTipsBean model) {
        // A null container shows nothing. Otherwise the bean's isFullStyle flag picks the
        // full-width strip or the centered tip, and both get the bean's message.
        if (container == null) {
            return;
        }
        CharSequence tips = model.getMsg();
        final boolean full = model.isFullStyle();
        if (full) {
            showFullToastToVideo(container, tips);
        } else {
            showToVideo(container, tips);
        }
    }

    public void showToVideo(RelativeLayout container, CharSequence text) {
        Context context = container.getContext();
        final TextView tv;

        // A tip found by tag is reused and made visible again, since an earlier hide left it GONE,
        // so only one centered tip exists per container.
        if (container.findViewWithTag(TOAST_TAG) != null) {
            tv = (TextView) container.findViewWithTag(TOAST_TAG);
            tv.setVisibility(View.VISIBLE);
            if (this.mToastRunnable == null) {
                this.mToastRunnable = createHideRunnable(tv);
            }
        } else {
            tv = createToastView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv.setTag(TOAST_TAG);
            container.addView(tv, lp);
            // The hide task is created with a new view, or for a reused view that has none. It
            // hides the view with GONE instead of removing it, so the next call can find it by tag.
            this.mToastRunnable = createHideRunnable(tv);
        }
        tv.setText(text);

        // Removing before posting keeps a single pending hide, so repeated calls restart the timer
        // instead of stacking hides.
        if (this.mToastRunnable != null) {
            tv.removeCallbacks(this.mToastRunnable);
            tv.postDelayed(this.mToastRunnable, DURATION);
        }
    }

    public void showFullToastToVideo(RelativeLayout container, CharSequence text) {
        Context context = container.getContext();
        final TextView tv;
        if (container.findViewWithTag(TOAST_FULL_TAG) != null) {
            tv = (TextView) container.findViewWithTag(TOAST_FULL_TAG);
            tv.setVisibility(View.VISIBLE);
            if (this.mToastFullRunnable == null) {
                this.mToastFullRunnable = createHideRunnable(tv);
            }
        } else {
            tv = createFullToastView(context);
            // The strip spans the container's width; with no layout rules it sits at the
            // container's top.
            int height = DeviceUtils.dip2px(context, 80);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            tv.setTag(TOAST_FULL_TAG);
            container.addView(tv, lp);
            this.mToastFullRunnable = createHideRunnable(tv);
        }
        tv.setText(text);

        if (this.mToastFullRunnable != null) {
            tv.removeCallbacks(this.mToastFullRunnable);
            tv.postDelayed(this.mToastFullRunnable, DURATION);
        }
    }

    /**
     * Clearing the runnable fields means later calls that reuse an existing view create a new hide
     * task.
     */
    public void onClear(RelativeLayout container) {
        if (container == null) {
            return;
        }
        if (this.mToastRunnable != null) {
            container.removeCallbacks(this.mToastRunnable);
            this.mToastRunnable = null;
        }
        if (this.mToastFullRunnable != null) {
            container.removeCallbacks(this.mToastFullRunnable);
            this.mToastFullRunnable = null;
        }
    }
}
