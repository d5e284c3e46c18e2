/*
 * FrameLayout base that runs a per-frame hook for subclasses and can show a debug frame-rate
 * label. While attached it keeps a Choreographer frame callback posted. Each doFrame updates the
 * frame-rate counter, calls onFrame and posts itself again, and detaching removes the callback to
 * end the loop. The label exists only after setFrameRateVisible(true) in a debug configuration.
 */
package com.tencent.tmes.danmu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.tools.DeviceUtils;

public abstract class FPSFrameLayout extends FrameLayout implements Choreographer.FrameCallback {
    private static final String TAG = "astonyang|FPSFrameLayout";
    /**
     * Start of the current 30-frame window; it is set at construction, so the first reading's
     * window starts then rather than when the label is shown.
     */
    private long lastTime = System.currentTimeMillis();
    private float frameRate = 0;
    private boolean isFrameRateVisible = false;
    private TextView frameRateView = null;

    private int fpsCounter = 0;

    private View.OnClickListener onFpsViewClickListener = null;

    public FPSFrameLayout(Context context) {
        super(context);
        init();
    }

    public FPSFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FPSFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setFrameRateVisible(false);
    }

    public void setOnFpsViewClickListener(View.OnClickListener onFpsViewClickListener) {
        this.onFpsViewClickListener = onFpsViewClickListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Choreographer.getInstance().removeFrameCallback(this);
    }

    /**
     * Declared final so that subclasses hook onFrame instead. Re-posting at the end keeps the
     * callback running on every frame until onDetachedFromWindow removes it.
     */
    @Override
    public final void doFrame(long frameTimeNanos) {
        updateFrameRate();
        onFrame(frameTimeNanos);
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Empty by default; it is called once per frame while the view is attached.
     */
    public void onFrame(long frameTimeNanos) {

    }

    /**
     * Counts frames only while the label is enabled. Example: 30 frames in 500 ms give 1000 / 500
     * × 30 = 60 fps.
     */
    private void updateFrameRate() {
        if (!isFrameRateVisible) return;
        fpsCounter++;
        if (fpsCounter == 30) {//每30帧计算一次
            fpsCounter = 0;
            long cTime = System.currentTimeMillis();
            long interval = cTime - lastTime;
            //重新赋值
            lastTime = cTime;
            // Because this is float division, an interval of zero yields Infinity rather than
            // throwing.
            frameRate = ((float)1000/interval)*30;
            //update to view
            if (frameRateView != null){
                String fpsStr = String.format(" % .2f ", frameRate);
                frameRateView.setText("fps:" + fpsStr);
            }
        }
    }


    /**
     * Showing requires both the argument and Configs.isDebug. Each showing call creates and adds a
     * new label at the bottom left and sets 20 dp of padding on this layout, while hiding only
     * makes the existing label GONE.
     */
    public void setFrameRateVisible(Boolean visible) {
        if (visible && Configs.isDebug) {
            isFrameRateVisible = true;
            frameRateView = new TextView(getContext());
            frameRateView.setTextColor(Color.RED);
            frameRateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            int p = DeviceUtils.dip2px(getContext(), 20);
            setPadding(p, p, p, p);
            frameRateView.setOnClickListener(v -> {
                if (onFpsViewClickListener != null) {
                    onFpsViewClickListener.onClick(v);
                }
            });
            frameRateView.setVisibility(VISIBLE);
            frameRateView.setBackgroundColor(Color.TRANSPARENT);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            addView(frameRateView, lp);
        } else {
            isFrameRateVisible = false;
            if (frameRateView != null) {
                frameRateView.setVisibility(GONE);
            }
        }
    }
}
