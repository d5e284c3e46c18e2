package com.tencent.tmes.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The danmu layer of the player. Position type (0 full, 1 top, 2 bottom), size type and alpha
 * (0..255) are read from the subclass' preferences on construction and changed by the settings.
 */
public abstract class BaseDanmuView extends FrameLayout {
    protected Context mContext;
    protected int mPositionType;
    protected int mSizeType;
    /** Text size in px for mSizeType. */
    protected int mSize;
    protected int mAlpha;

    public BaseDanmuView(Context context) {
        this(context, null);
    }

    public BaseDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPositionType = getLiveDanmuShowTypeFromPref(0);
        mSizeType = getLiveDanmuSizeTypeFromPref();
        mSize = getLiveDanmuSizeByType(mSizeType);
        mAlpha = getLiveDanmuAlphaFromPref();
    }

    protected abstract int getLiveDanmuAlphaFromPref();

    protected abstract int getLiveDanmuSizeTypeFromPref();

    protected abstract int getLiveDanmuShowTypeFromPref(int defaultValue);

    protected abstract int getLiveDanmuSizeByType(int sizeType);

    public abstract void switchScreen(boolean isFull);

    public abstract void show();

    public abstract void hide();

    public abstract void pause();

    public abstract void resume();

    public abstract void clear();

    public abstract void destroy();

    public abstract void removeDanmu();

    public abstract void addMsg(AbsMsgBean msg);

    public void setShowType(int type) {
        mPositionType = type;
    }

    public void setSizeType(int sizeType) {
        mSizeType = sizeType;
        mSize = getLiveDanmuSizeByType(sizeType);
    }

    /**
     * Alpha of the items added from now on, 0..255; the view's own alpha stays as it is.
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public int getPositionType() {
        return mPositionType;
    }

    public int getSizeType() {
        return mSizeType;
    }

    /** mAlpha as a percentage: 255 gives 100, 179 gives 70. */
    public int getAlphaFactorPercent() {
        return mAlpha * 100 / 255;
    }
}
