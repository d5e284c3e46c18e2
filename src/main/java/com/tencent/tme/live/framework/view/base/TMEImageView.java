/*
 * Button-style image that switches to the active image while pressed and back to the default on
 * release or cancel. It also reports the start and end of a long press to an optional listener.
 * Its touch hook always returns false, so the platform's click and long-click handling still runs
 * after it.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * normal button,can set default & active res/url
 */
public class TMEImageView extends TMEBaseImageView {

    private OnTMELongClickListener onTMELongClickListener;
    private boolean hasLongClick = false;

    public TMEImageView(Context context) {
        super(context);
    }

    public TMEImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMEImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnTMELongClickListener {
        boolean onStart(View view);

        void onEnd(View view);
    }

    public void setOnTMELongClickListener(OnTMELongClickListener listener) {
        this.onTMELongClickListener = listener;
        this.hasLongClick = false;
        // The haptic feedback that normally comes with a long press is turned off.
        setHapticFeedbackEnabled(false);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTMELongClickListener != null) {
                    // The flag lets ACTION_UP or ACTION_CANCEL call onEnd once, and only after a
                    // long press was started.
                    hasLongClick = true;
                    return onTMELongClickListener.onStart(v);
                }
                return false;
            }
        });
    }

    @Override
    protected boolean onTouchEvent(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // If an active URL is set, displayImage zeroes the resource ids, so the resource
            // branch just below is skipped.
            if (!TextUtils.isEmpty(mActUrl)) {
                displayImage(mActUrl);
            }
            if (mActResId > 0) {
                setImageResource(mActResId);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!TextUtils.isEmpty(mDefUrl)) {
                displayImage(mDefUrl);
            }
            if (mDefResId > 0) {
                setImageResource(mDefResId);
            }
            // onEnd runs only when onStart was reached during this press, and the flag is reset so
            // it fires once.
            if (this.onTMELongClickListener != null && this.hasLongClick) {
                this.hasLongClick = false;
                this.onTMELongClickListener.onEnd(v);
            }
        }
        // Returning false leaves the event to the default handling, so the long-click listener set
        // above can fire.
        return false;
    }

}
