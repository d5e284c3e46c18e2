package com.tencent.tmes.danmu.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view helpers for the danmu items: a shake, a fade-out and a self-measure.
 */
public class ViewExt {

    public interface Callback<T, R> {
        R onCallback(T t);
    }

    /**
     * Rocks the view a few degrees for 300 ms; rotation is used so the item's translation stays
     * untouched.
     */
    public static ObjectAnimator shakeAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, -3f, 3f, -3f, 0f);
        animator.setDuration(300);
        animator.start();
        return animator;
    }

    /**
     * Fades the view to 0 over duration ms and then hands the animator to callback.
     */
    public static ObjectAnimator alphaHideAnimator(View view, long duration, final Callback<ObjectAnimator, Void> callback) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onCallback(animator);
                }
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Measures a view that has not been laid out yet, with no size limit.
     */
    public static void measureSelf(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
