/*
 * Click listener wrapper that forwards a click only when at least the minimum interval has passed
 * since the last forwarded click. The interval is 800 ms unless set otherwise.
 */
package com.tencent.tme.live.framework.tools;

import android.view.View;

public class ClickFilter implements View.OnClickListener {

    private static final String TAG = "ClickFilter";
    public static final long REQUEST_INTERVAL = 1500;
    public static final long ACTIVITY_INTERVAL = 1500;
    private static final long DEFAULT_INTERVAL = 500;
    private View.OnClickListener mListener;
    private long mLastClickTime;   // 上次被点击的时间
    private Object mData;
    private long mIntervalTime; // 最小响应时间间隔

    public ClickFilter(View.OnClickListener onClickListener) {
        this(onClickListener, 800L);
    }

    /**
     * 构造方法
     *
     * @param onClickListener
     * @param millis          点击间隔
     */
    public ClickFilter(View.OnClickListener onClickListener, long millis) {
        mListener = onClickListener;
        mIntervalTime = millis;
    }

    public Object getData() {
        return mData;
    }

    public void setClickMinInterval(long interval) {
        mIntervalTime = interval;
    }

    @Override
    public void onClick(View v) {
        // The time is recorded only for forwarded clicks, so dropped clicks do not extend the
        // wait. With 800 ms, clicks at 1000, 1500 and 1800 forward the first and the third. The
        // first click always passes because the last time starts at 0.
        if ((System.currentTimeMillis() - mLastClickTime) >= mIntervalTime) {
            mLastClickTime = System.currentTimeMillis();
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }

    public void onClick(View v, Object data) {
        if ((System.currentTimeMillis() - mLastClickTime) >= mIntervalTime) {
            // data is stored before the listener runs, so the listener can read it through
            // getData; dropped clicks keep the old data.
            mData = data;
            mLastClickTime = System.currentTimeMillis();
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }
}
