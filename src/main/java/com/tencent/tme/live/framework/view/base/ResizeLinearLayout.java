/*
 * Reports to a listener only when the layout gets taller than it was after an earlier non-zero
 * height; shrinking and the first layout are not reported.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 高度变大时通知监听
 */
public class ResizeLinearLayout extends LinearLayout {

    private OnResizeRelativeListener mListener;

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            // For example, 0→800 is skipped as the first layout, 800→1000 is reported, and
            // 1000→800 is not.
            if (h > oldh && oldh != 0) {
                mListener.onResizeRelative(w, h, oldw, oldh);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        mListener = listener;
    }

    public interface OnResizeRelativeListener {
        void onResizeRelative(int w, int h, int oldw, int oldh);
    }
}
