/*
 * Base image view that shows either a default or an active image, chosen by isAct. For each state
 * it uses the URL when one is set; otherwise it uses the error resource when it is positive, or
 * else the normal resource. Every state or source change goes through displayImageWithState, which
 * also records the shown state in mCurrentMode. Loading a URL clears both resource ids, so later
 * resource checks in subclasses are skipped. When the view is touchable, subclasses get first
 * claim on touches through the abstract two-argument onTouchEvent.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;

/**
 * 基类imageView,can set default & active res/url
 */
public abstract class TMEBaseImageView extends ImageView {
    private static final String TAG = "TMEBaseImageView";
    protected static final int MODE_DEF = 0;
    protected static final int MODE_ACT = 1;
    /**
     * Mirrors isAct as of the last displayImageWithState call; TMETabView reads it to ignore taps
     * on an already active tab.
     */
    protected int mCurrentMode = MODE_DEF;
    protected boolean isAct = false;

    /**
     * A value of -1 means "no resource" and leads to the transparent colour being shown.
     */
    protected int mDefResId;
    protected int mActResId;
    private boolean isTouchable = true;

    protected String mDefUrl;
    protected String mActUrl;

    protected int mActErrorResId;

    protected int mErrorResId;

    /**
     * This constructor reads no attributes, so the resource ids stay 0 until a setter is called.
     */
    public TMEBaseImageView(Context context) {
        super(context);
    }

    public TMEBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TMEBaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TMEBaseImageView);
        // This local flag shadows the field; it reaches the field through setImageResource below.
        boolean isAct = ta.getBoolean(R.styleable.TMEBaseImageView_tme_is_act, false);
        mDefResId = ta.getResourceId(R.styleable.TMEBaseImageView_tme_def_res_id, -1);
        mActResId = ta.getResourceId(R.styleable.TMEBaseImageView_tme_act_res_id, -1);
        ta.recycle();
        // When neither attribute is set, the image is left untouched.
        if (mDefResId != -1 || mActResId != -1) {
            setImageResource(mDefResId, mActResId, isAct);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // In the layout editor the id is passed through unchanged, without the -1 substitution.
        if (isInEditMode()) {
            super.setImageResource(resId);
            return;
        }
        if (resId != -1) {
            super.setImageResource(resId);
        } else {
            super.setImageResource(R.color.tme_transparent);
        }
    }

    /**
     * custom stateListDrawable
     *
     * @param resId      default resource
     * @param checkresId active resource
     * @param isAct      show checked state
     */
    public void setImageResource(int resId, int checkresId, boolean isAct) {
        // URLs are cleared because displayImageWithState prefers a non-empty URL over any resource
        // id.
        mDefResId = resId;
        mActResId = checkresId;
        mDefUrl = null;
        mActUrl = null;
        this.isAct = isAct;
        displayImageWithState();
    }

    /**
     * set checked state
     *
     * @param isAct checked state
     */
    public void setActive(boolean isAct) {
        this.isAct = isAct;
        displayImageWithState();
    }

    /**
     * set default url and checked url
     *
     * @param defUrl default url
     * @param actUrl checked url
     * @param isAct  checked state
     */
    public void setUrl(String defUrl, String actUrl, boolean isAct) {
        this.mDefUrl = defUrl;
        this.mActUrl = actUrl;
        this.isAct = isAct;
        displayImageWithState();
    }

    private void displayImageWithState() {
        if (isAct) {
            mCurrentMode = MODE_ACT;
            if (!TextUtils.isEmpty(mActUrl)) {
                displayImage(mActUrl);
            } else {
                // A positive error id wins over the normal resource even without a failed load:
                // with mActErrorResId 0 the active resource is shown, and with any positive value
                // that error image is shown instead.
                setImageResource(mActErrorResId > 0 ? mActErrorResId : mActResId);
            }
        } else {
            mCurrentMode = MODE_DEF;
            if (!TextUtils.isEmpty(mDefUrl)) {
                displayImage(mDefUrl);
            } else {
                setImageResource(mErrorResId > 0 ? mErrorResId : mDefResId);
            }
        }
    }

    public void displayImage(String url) {
        // Clearing the ids makes a URL the sole source, so subclasses' "> 0" resource checks are
        // skipped after this.
        mDefResId = 0;
        mActResId = 0;
        if (isLocalUrl(url)) {
            // Local sources load synchronously, while remote ones load through the asynchronous
            // call with the current state's error image as fallback.
            ImageLoaderUtil.displayImageSync(url, TMEBaseImageView.this);
        } else {
            ImageLoaderUtil.displayImage(url, TMEBaseImageView.this, isAct ? mActErrorResId : mErrorResId);
        }
    }

    protected boolean isLocalUrl(String url) {
        return url != null && (url.contains("#")
                || url.contains("file://")
                || url.contains("assets://"));
    }

    /**
     * 设置ImageView是否可以触摸
     *
     * @param touchable 是否可触摸
     */
    public void setTouchable(boolean touchable) {
        this.isTouchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isTouchable) {
            // A true result consumes the event and skips the platform handling, including click
            // dispatch; false lets it run as well.
            boolean r = onTouchEvent(this, event);
            if (!r) {
                return super.onTouchEvent(event);
            } else {
                return true;
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * implemented by subclasses of {@link TMEBaseImageView}.
     *
     * @param v     this view
     * @param event touch event
     * @return true if the event is consumed, false to pass it to the default handling
     */
    protected abstract boolean onTouchEvent(View v, MotionEvent event);


    /**
     * 设置加载失败时显示的图片
     *
     * @param remoteErrorResId 默认状态失败显示图片
     * @param localErrorResId  选中状态失败显示图片
     */
    public void setErrorResId(int remoteErrorResId, int localErrorResId) {
        // The first id is used for the default state and the second for the active state.
        mErrorResId = remoteErrorResId;
        mActErrorResId = localErrorResId;
    }

    /**
     * 默认和选中状态使用同一失败显示图片
     *
     * @param errorResId 失败显示图片
     */
    public void setErrorResId(int errorResId) {
        setErrorResId(errorResId, errorResId);
    }

    public boolean isAct() {
        return isAct;
    }
}
