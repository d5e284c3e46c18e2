/*
 * Plays a 700 ms exit animation for the Pop TV window. The root view fades to fully transparent
 * while, at the same time, the background view shrinks to 5% scale, fades to 0.1 alpha and slides
 * up and left by a quarter of the screen on each axis. All six animators run in one AnimatorSet.
 * When it ends, the background is pinned to its final values, the root is set to alpha 0, the
 * finish listener is notified, and curAnim is cleared. curAnim is the only state that
 * isAnimRunning and cancelRunningAnim read.
 */
package com.tencent.tme.live.poptv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.tencent.tme.tools.DeviceUtils;

/**
 * Pop TV的退出动画
 */
public class ExitAnimManager {
    private static final String TAG = "ExitAnimManager";
    private Context mContext;
    private int exitDuration = 700;

    private float fromAlpha = 1.0f;
    private float toAlpha = 0.1f;

    private float fromScaleX = 1.0f;
    private float toScaleX = 0.05f;

    private float fromScaleY = 1.0f;
    private float toScaleY = 0.05f;

    private float fromXDelta = 0.0f;
    private float toXDelta = 0.0f;

    private float fromYDelta = 0.0f;
    /**
     * Overwritten in startExitAnimation before any use. setTargetState is only reached from the
     * end listener, so this initial value never reaches a view.
     */
    private float toYDelta = -1.0f;

    private View mRootView;
    private View mBackgroundView;

    /**
     * Non-null from the moment a set is started until that set ends or is cancelled.
     */
    private AnimatorSet curAnim = null;

    public interface ExitAnimFinishListener {
        void onFinish();
    }

    private ExitAnimFinishListener mExitAnimFinishListener = null;

    public ExitAnimManager(View rootView, View backgroundView) {
        this.mRootView = rootView;
        this.mBackgroundView = backgroundView;
        // The context comes from rootView, so rootView must be non-null. The context is later used
        // to read the screen size at each start.
        mContext = rootView.getContext();
    }

    /**
     * 启动退出动画
     */
    public void startExitAnimation() {
        int screenWidth = DeviceUtils.getScreenWidth(mContext);
        int screenHeight = DeviceUtils.getScreenHeight(mContext);
        // Negating the int and multiplying by 1.0f keeps float division. For example, width 1081
        // gives -270.25 px and height 1920 gives -480 px, moving the background toward the
        // top-left.
        toXDelta = -screenWidth * 1.0f / 4.0f;
        toYDelta = -screenHeight * 1.0f / 4.0f;

        // The root fades to 0.0, not toAlpha, so the whole window disappears while the background
        // alone ends at 0.1.
        ObjectAnimator rootAlphaAnim = ObjectAnimator.ofFloat(null, "alpha", fromAlpha, 0.0f);
        rootAlphaAnim.setTarget(mRootView);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(null, "alpha", fromAlpha, toAlpha);
        alphaAnim.setTarget(mBackgroundView);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(null, "scaleX", fromScaleX, toScaleX);
        scaleXAnim.setTarget(mBackgroundView);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(null, "scaleY", fromScaleY, toScaleY);
        scaleYAnim.setTarget(mBackgroundView);

        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(null, "translationX", fromXDelta, toXDelta);
        translationXAnim.setTarget(mBackgroundView);

        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(null, "translationY", fromYDelta, toYDelta);
        translationYAnim.setTarget(mBackgroundView);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rootAlphaAnim, alphaAnim, scaleXAnim, scaleYAnim, translationXAnim, translationYAnim);
        // The duration set on the AnimatorSet overrides each child's duration, so all six
        // properties finish together.
        set.setDuration(exitDuration);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Re-applies the final values explicitly, so the background rests exactly at the
                // target scale, offset and alpha.
                ExitAnimManager.this.setTargetState(mBackgroundView);
                mRootView.setAlpha(0.0f);
                // The listener runs before curAnim is cleared, so isAnimRunning still returns true
                // inside onFinish.
                doFinish();
                curAnim = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
               curAnim = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();
        curAnim = set;
    }


    /**
     * 判断是否有正在运行的属性动画。注意不能判断ValueAnimator产生的动画
     * @return
     *  true -- 有动画正在执行
     */
    public boolean isAnimRunning() {
        return curAnim != null;
    }


    /**
     * 取消执行中的退出动画
     */
    public void cancelRunningAnim() {
        if (!isAnimRunning()) {
            curAnim = null;
            return;
        }

        if (curAnim != null) {
            // On Android, cancelling an AnimatorSet also delivers onAnimationEnd after
            // onAnimationCancel. The end handler therefore still snaps the views and notifies the
            // finish listener.
            curAnim.cancel();
        }

        curAnim = null;
    }


    private void setTargetState(View view) {
        view.setAlpha(toAlpha);
        view.setScaleX(toScaleX);
        view.setScaleY(toScaleY);
        view.setTranslationX(toXDelta);
        view.setTranslationY(toYDelta);
    }

    public void setExitAnimFinishListener(ExitAnimFinishListener listener) {
        this.mExitAnimFinishListener = listener;
    }

    /**
     * Public, so callers can fire the finish listener without running the animation. Does nothing
     * when no listener is set.
     */
    public void doFinish() {
        if (mExitAnimFinishListener != null) {
            mExitAnimFinishListener.onFinish();
        }
    }



}
