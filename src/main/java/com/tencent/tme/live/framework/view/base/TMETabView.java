/*
 * Tab-style image that becomes active on a finger lift and then ignores further taps. It can only
 * be turned off again through setCheck(false), and a listener hears of each real change.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * customer tab,can set default & active res/url
 */
public class TMETabView extends TMEBaseImageView {

    protected OnCheckChangeListener mOnCheckChangeListener;

    public TMETabView(Context context) {
        super(context);
    }

    public TMETabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMETabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnCheckChangeListener {
        void onCheckedChanged(int id, boolean isCheck);
    }

    public void setCheck(boolean isCheck) {
        if (isAct == isCheck) {
            return;
        }
        setActive(isCheck);
        if (null != mOnCheckChangeListener) {
            mOnCheckChangeListener.onCheckedChanged(getId(), isCheck);
        }
    }

    @Override
    protected boolean onTouchEvent(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An active tab stays active, so repeated taps produce no callback.
            if (mCurrentMode == MODE_ACT) {
                return true;
            }
            setCheck(true);
        }
        // All events are consumed, so click listeners on this view are not reached while it is
        // touchable.
        return true;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mOnCheckChangeListener = listener;
    }
}
