/*
 * Overlay view that shows two teams' scores, logos and names from a PopTVCfgBean and can fade
 * itself in, hold, then fade out. initUI inflates the layout and caches the six child views that
 * setData fills. setData hides the bar when the config is absent or is not a live type.
 * startDelayDismissAnim runs only while the bar is visible, and destroy cancels the sequence it
 * last stored in curAnim.
 */
package com.tencent.tme.live.poptv.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;

/**
 * 比分信息显示控件
 */
public class ScoreBar extends FrameLayout {
    private static final float ALPHA_SHOW = 1.0f;
    private static final float ALPHA_HIDE = 0.0f;

    private TextView tvScoreLeft;
    private TMEImageView ivScoreLeft;
    private TextView tvScoreNameLeft;
    private TextView tvScoreRight;
    private TMEImageView ivScoreRight;
    private TextView tvScoreNameRight;

    private Context mContext;
    /**
     * Phase lengths in milliseconds; with these defaults the whole sequence lasts 500 + 5000 + 500
     * = 6000 ms.
     */
    private int zoomOutDuration = 500;
    private int showDuration = 5000;
    private int zoomInDuration = 500;
    /**
     * The running fade sequence, kept so destroy can cancel it; the listener clears it when the
     * sequence ends or is cancelled.
     */
    private AnimatorSet curAnim;

    public ScoreBar(Context context) {
        super(context);
        initUI(context);
    }

    public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ScoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    /**
     * Every constructor routes here, so the child views are looked up only after the layout has
     * been inflated into this FrameLayout.
     */
    private void initUI(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(
                R.layout.tmes_layout_poptv_scorebar, this);
        tvScoreLeft = (TextView) findViewById(R.id.tv_score_left);
        ivScoreLeft = (TMEImageView) findViewById(R.id.iv_score_icon_left);
        tvScoreNameLeft = (TextView) findViewById(R.id.tv_score_name_left);

        tvScoreRight = (TextView) findViewById(R.id.tv_score_right);
        ivScoreRight = (TMEImageView) findViewById(R.id.iv_score_icon_right);
        tvScoreNameRight = (TextView) findViewById(R.id.tv_score_name_right);
    }

    public void setData(PopTVCfgBean cfgBean) {
        // The check looks only at team A's name and the live type; team B's fields are copied as
        // they are, and an int score of 0 shows as "0".
        if (cfgBean != null && !TextUtils.isEmpty(cfgBean.teamNameA) && cfgBean.isLiveType()) {
            tvScoreLeft.setText(String.valueOf(cfgBean.teamScoreA));
            ImageLoaderUtil.displayImage(cfgBean.teamLogoA, ivScoreLeft);
            tvScoreNameLeft.setText(cfgBean.teamNameA);

            tvScoreRight.setText(String.valueOf(cfgBean.teamScoreB));
            ImageLoaderUtil.displayImage(cfgBean.teamLogoB, ivScoreRight);
            tvScoreNameRight.setText(cfgBean.teamNameB);
        } else {
            //竖横屏不是直播流所有类型下都不显示
            setVisibility(GONE);
        }
    }

    /**
     * 延时动画消失
     */
    public void startDelayDismissAnim() {
        // A bar already hidden, for example by setData, never starts the sequence.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // First phase raises alpha from 0 to 1 over zoomOutDuration, so the bar fades in rather
        // than popping up.
        ObjectAnimator animZoomOut = ObjectAnimator.ofFloat(null, "alpha",
                ALPHA_HIDE, ALPHA_SHOW);
        animZoomOut.setTarget(this);
        animZoomOut.setDuration(zoomOutDuration);

        // Holding alpha at 1 for showDuration keeps the bar fully shown between the two fades
        // inside one sequential set.
        ObjectAnimator animShow = ObjectAnimator.ofFloat(null, "alpha", ALPHA_SHOW, ALPHA_SHOW);
        animShow.setTarget(this);
        animShow.setDuration(showDuration);

        ObjectAnimator animZoomIn = ObjectAnimator.ofFloat(null, "alpha",
                ALPHA_SHOW, ALPHA_HIDE);
        animZoomIn.setTarget(this);
        animZoomIn.setDuration(zoomInDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        // playSequentially chains fade-in, hold and fade-out, so the set ends after the sum of the
        // three durations.
        animatorSet.playSequentially(animZoomOut, animShow, animZoomIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Alpha starts at 0 when the set starts, so the view is visible but still
                // transparent on its first frame.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade-out alpha is 0, and GONE also removes the bar from layout; later
                // calls to startDelayDismissAnim return early until something makes it visible
                // again.
                setVisibility(GONE);
                curAnim = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancel only drops the reference; Android follows onAnimationCancel with
                // onAnimationEnd, which also hides the bar.
                curAnim = null;
            }
        });
        animatorSet.start();
        curAnim = animatorSet;
    }

    public void destroy() {
        // The null check makes repeated calls harmless when the owner tears the bar down.
        if (curAnim != null) {
            curAnim.cancel();
            curAnim = null;
        }
    }

}
