/*
 * Shows a horizontal row holding a seek bar for the danmu alpha, ranging 0 to 255, and a label
 * that shows that alpha as a percentage. At construction the row inflates its layout, sets the
 * bar's range and restores the saved alpha from UserInfoPref. Dragging updates only the label.
 * Releasing the bar saves the value to UserInfoPref and passes it to the registered Callback. The
 * thumb drawable is loaded asynchronously and replaces the layout's thumb once it arrives.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;

import java.util.Locale;

public class DanmuSeekBar extends LinearLayout {

    private static final String TAG = "DanmuSeekBar";

    /**
     * Used when a drag ends at 0. changeAlphaToPercent shows it as 20, since 100 * 51 / 255 = 20.
     */
    public static final int DEFAULT_DANMU_ALPHA = 51;

    public interface Callback {
        void progress(int progress);
    }

    Context mContext;
    SeekBar mSeekBar;
    TextView mPercent;
    private Callback mCallback;
    /**
     * The label follows every progress change, but the value is persisted and reported only when
     * the touch is released.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setPercent(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            TMELog.d(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = 0;
            if (seekBar != null) {
                progress = seekBar.getProgress();
                seekBar.setProgress(progress);
            }
            // A release at 0 saves and reports DEFAULT_DANMU_ALPHA instead, so zero is never
            // persisted from this path and listeners receive values from 1 to 255.
            if (progress == 0) {
                progress = DEFAULT_DANMU_ALPHA;
            }
            // The value is saved before the callback runs, so a receiver that reads
            // UserInfoPref.getLiveDanmuAlpha during the callback already sees the new value.
            UserInfoPref.saveLiveDanmuAlpha(progress);
            if (null != mCallback) {
                mCallback.progress(progress);
            }
        }
    };

    public DanmuSeekBar(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public DanmuSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    private void initUI() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(mContext).inflate(R.layout.tme_danmu_seekbar, this, true);
        mSeekBar = (SeekBar) findViewById(R.id.video_bar_seek_bar);
        // The range 0..255 matches the stored alpha and the divisor in changeAlphaToPercent.
        mSeekBar.setMax(255);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

        int width = getResources().getDimensionPixelSize(R.dimen.tme_danmu_setting_alpha_thumb_height);
        // The thumb is swapped only when the loader calls onComplete. Until then the bar keeps the
        // thumb from its layout.
        ImageLoaderUtil.loadDrawable(getContext(), R.drawable.tmes_img_player_setting_danmu_position_icon,
                new ImageLoaderUtil.DrawableLoadingListener() {
                    @Override
                    public void onComplete(Drawable drawable) {
                        if (width <= 0) {
                            return;
                        }
                        mSeekBar.setThumb(drawable);
                        mSeekBar.setThumbOffset(DeviceUtils.dip2px(mContext, 2));
                    }
                });
        mPercent = (TextView) findViewById(R.id.percent);
        // Runs last, so mPercent has already been looked up when the restored value is written to
        // the label.
        setDanmuLevel();
    }

    private void setPercent(int progress) {
        int percent = (int) (changeAlphaToPercent(progress));
        if (mPercent != null) {
            mPercent.setText(String.format(Locale.getDefault(), "%d%%", percent));
        }
    }

    /**
     * Integer arithmetic truncates the result. For example, 128 gives 12800 / 255 = 50, 255 gives
     * 100, and inputs from 0 to 255 always land in 0..100.
     */
    private int changeAlphaToPercent(int alphaValue) {
        return 100 * alphaValue / 255;
    }

    /**
     * setPercent is also called directly because SeekBar calls onProgressChanged only when the
     * progress actually changes. Without it, restoring 0 onto a bar already at 0 would leave the
     * label empty.
     */
    public void setDanmuLevel() {
        int liveDanmuAlpha = UserInfoPref.getLiveDanmuAlpha();
        mSeekBar.setProgress(liveDanmuAlpha);
        setPercent(liveDanmuAlpha);
    }

    /**
     * Affects only the percent label. It relies on mPercent, which initUI found in the inflated
     * layout.
     */
    public void setTypeface(Typeface typeface){
        mPercent.setTypeface(typeface);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
