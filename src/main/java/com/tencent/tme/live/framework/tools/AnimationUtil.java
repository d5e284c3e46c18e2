/*
 * Makes 300 ms vertical slides whose Y values are fractions of the view's own height: 1 is one
 * full height down and -1 one full height up. The in variants end at the view's place and the out
 * variants start there.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 面板进出动画，在代码中创建
 */
public class AnimationUtil {

    private static final long DURATION = 300L;

    public static Animation bottomIn(Context context) {
        return create(1f, 0f, null);
    }

    public static Animation bottomOut(Context context, Animation.AnimationListener listener) {
        return create(0f, 1f, listener);
    }

    public static Animation topIn(Context context) {
        return create(-1f, 0f, null);
    }

    public static Animation topOut(Context context, Animation.AnimationListener listener) {
        return create(0f, -1f, listener);
    }

    private static Animation create(float fromY, float toY, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        // Fill after keeps the end offset, so an out slide leaves the view displaced until its
        // animation is cleared.
        animation.setFillAfter(true);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }
}
