/*
 * Checkbox-style image that flips between its default and active image on each finger lift and can
 * notify a listener with its view id and new state. Setting the same state again does nothing and
 * triggers no callback.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * customer checkbox,can set default & active res/url
 */
public class TMESwitchView extends TMEBaseImageView {

    protected OnCheckChangeListener mOnCheckChangeListener;

    public TMESwitchView(Context context) {
        super(context);
    }

    public TMESwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMESwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnCheckChangeListener {
        void onCheckedChanged(int id, boolean isCheck);
    }

    public void setCheck(boolean isCheck) {
        setCheck(isCheck, true);
    }

    public void setCheck(boolean isCheck, boolean needCallBack) {
        // Comparing with the current state keeps repeated calls from redrawing or calling the
        // listener.
        if (isAct == isCheck) {
            return;
        }
        setActive(isCheck);
        // needCallBack = false lets code change the state without the listener hearing about it.
        if (null != mOnCheckChangeListener && needCallBack) {
            mOnCheckChangeListener.onCheckedChanged(getId(), isCheck);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mOnCheckChangeListener = listener;
    }

    @Override
    protected boolean onTouchEvent(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCheck(!isAct);
        }
        // Every touch event is consumed, so while touchable the platform's click and long-click
        // handling never runs for this view.
        return true;
    }
}
