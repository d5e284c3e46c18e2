/*
 * Single-line TextView that shows one danmu entry and moves it across its parent by animating
 * translationX. setData resets the view, styles it from a DanmuData and caps its width. The caller
 * then sets mDuration and calls startTranslationAnimator, whose per-frame listener moves the view,
 * fires the poll-cache callback once the view has cleared the parent edge, and reports END, HOLD
 * or CANCEL to the end listener. Hold and cancel are flags that are read on the next animation
 * frame, and setHoldState(false) fades the view out. reset clears the animators and state so the
 * same view can be reused for new data.
 */
package com.tencent.tmes.danmu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.imageloader.core.ImageLoader;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tmes.danmu.util.ViewExt;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils.SafeClickListener;

public class DanmuItemView extends TextView {
    private static final String TAG = "astonyang|DanmuItemView";
    private static final int TRANSLATION_Z = 8;

    /**
     * Created anew by each startTranslationAnimator call; reset removes its listeners and ends it.
     */
    private ValueAnimator translationAnimator = null;
    /**
     * Set by stopTranslationAnimation and read on the next animation frame, which then detaches
     * the update listener and reports CANCEL; only reset clears it.
     */
    private boolean isTranslationAnimatorCanceled = false;
    /**
     * Both are kept only so reset can cancel them; alphaHide assigns them.
     */
    private ObjectAnimator shakeAnimator = null;
    private ObjectAnimator alphaAnimator = null;
    /**
     * Copied from the range passed to startTranslationAnimator. Their order gives the direction
     * used by getSpaceToParentBorder, and endTranslationX is the value that triggers END.
     */
    private int startTranslationX = 0;
    private int endTranslationX = 0;
    /**
     * Keeps the pollCache callback to at most one call per run; reset clears it for the next
     * entry.
     */
    private boolean isPollCache = false;//是否触发了拉取轨迹池弹幕
    int trackIndex = 0;
    /**
     * Passed to setDuration. reset sets it to 0, so after setData the caller must assign it again
     * before startTranslationAnimator.
     */
    long mDuration = 0;
    boolean isTapToHoldEnable = false; //弹幕是否可点击hold
    /**
     * While true, the next translation frame stops moving the view and reports HOLD instead.
     */
    private boolean isHold = false; //弹幕是否处于hold状态
    DanmuData danmuData = null;
    /**
     * Non-null while a menu is attached to the parent, and showPopMenus returns early while it is
     * set.
     */
    ViewGroup popMenuView = null;//弹幕选项
    /**
     * Width budget from setData; onMeasure only widens the view when this is above 0.
     */
    private int mMaxWidth = 0;

    public DanmuItemView(Context context) {
        super(context);
    }

    public DanmuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * translationRange[0] is the start and translationRange[1] the end translationX, so the array
     * needs at least two values. Each frame checks hold before cancel, so a view that is both held
     * and cancelled reports HOLD. Example: the range {1080, -300} moves the view right to left, so
     * isAllShown uses the parent-width branch.
     */
    public void startTranslationAnimator(final int[] translationRange, final OnTriggerPollCacheListener onTriggerPollCache, final OnTranslationEndLister onTranslationEnd) {
        translationAnimator = ValueAnimator.ofInt(startTranslationX = translationRange[0], endTranslationX = translationRange[1]);
        translationAnimator.setDuration(mDuration);
        // A null interpolator makes ValueAnimator interpolate linearly, so the view moves at a
        // constant speed over mDuration.
        translationAnimator.setInterpolator(null);
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                if (isHold) {
                    // Detaching the update listeners stops later frames from moving the view; the
                    // animator itself is not cancelled here.
                    animation.removeAllUpdateListeners();
                    if (onTranslationEnd != null) {
                        onTranslationEnd.onTranslationEnd(animation, AnimationState.HOLD, DanmuItemView.this);
                    }
                    return;
                } else if (isTranslationAnimatorCanceled) {
                    animation.removeAllUpdateListeners();
                    if (onTranslationEnd != null) {
                        onTranslationEnd.onTranslationEnd(animation, AnimationState.CANCEL, DanmuItemView.this);
                    }
                    return;
                }

                int translationX = 0;
                if (animation.getAnimatedValue() != null) {
                    translationX = (int) animation.getAnimatedValue();
                }
                setTranslationX(translationX);

                // This is checked on every frame but fires once, as soon as the view has fully
                // entered the parent, so that another entry can be placed behind it.
                if (isAllShown() && !isPollCache) {
                    isPollCache = true;
                    if (onTriggerPollCache != null) {
                        onTriggerPollCache.pollCache();
                    }
                }
                // An int animator's final frame lands exactly on the end value, so END is reported
                // then. The update listener is not removed in this branch.
                if (translationX == endTranslationX) {
                    if (onTranslationEnd != null) {
                        onTranslationEnd.onTranslationEnd(animation, AnimationState.END, DanmuItemView.this);
                    }
                }
            }
        };
        translationAnimator.addUpdateListener(updateListener);
        translationAnimator.start();
    }

    /**
     * Only the release case does work here: it fades out any menu and this view, and calls
     * onAnimatorEnd when the view's fade finishes. Passing true only raises the flag that the
     * translation listener acts on at its next frame.
     */
    public void setHoldState(boolean isHold, final ViewExt.Callback<DanmuItemView, Void> onAnimatorEnd) {
        this.isHold = isHold;
        if (!isHold) {
            dismissPopMenus();
            alphaHide(onAnimatorEnd);
        }
    }

    /**
     * The animator is not stopped here; the next update frame sees the flag and reports CANCEL.
     */
    public void stopTranslationAnimation() {
        isTranslationAnimatorCanceled = true;
    }

    /**
     * Starts a shake and an alpha fade on this view and keeps both so reset can cancel them. The
     * caller's callback receives this view rather than the animator.
     */
    public void alphaHide(final ViewExt.Callback<DanmuItemView, Void> onAnimatorEnd) {
        shakeAnimator = ViewExt.shakeAnimator(this);
        alphaAnimator = ViewExt.alphaHideAnimator(this, 800, new ViewExt.Callback<ObjectAnimator, Void>() {
            @Override
            public Void onCallback(ObjectAnimator e) {
                if (onAnimatorEnd != null) {
                    onAnimatorEnd.onCallback(DanmuItemView.this);
                }
                return null;
            }
        });
    }

    /**
     * True once getSpaceToParentBorder is above zero; the gap is measured differently for each
     * direction.
     */
    public boolean isAllShown() {
        return getSpaceToParentBorder() > 0;
    }

    /**
     * reset runs first, so trackIndex and mDuration are zeroed, and the caller must set them after
     * this call.
     */
    public void setData(final DanmuData danmuData, final Typeface typeface, final int maxWidth) {
        reset();
        this.danmuData = danmuData;
        mMaxWidth = maxWidth;//记录分配的最大宽度
        measureTextContentWidth(maxWidth);//计算内容需要展示出来的宽度，去控制弹幕view的最大宽度
        setTypeface(typeface);
        setMaxLines(1);
        setText(danmuData.text);
        setTextColor(danmuData.textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, danmuData.textSize);
        isTapToHoldEnable = danmuData.enableClickHold;
        // WRAP_CONTENT lets the width follow the text up to the max width set above.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        setAlpha(danmuData.alpha);
        setPadding(danmuData.leftPadding, danmuData.topPadding, danmuData.rightPadding, danmuData.bottomPadding);
        setShadowLayer(danmuData.shadowRadius, danmuData.shadowDx, danmuData.shadowDy, danmuData.shadowColor);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setBackground(danmuData.getBackgroundDrawable(this));
    }

    /**
     * 计算文案所占的宽度，与弹幕可撑开的最大宽度取较大值，设置为TextView的最大宽度
     * @param measureWidth  弹幕可撑开的最大宽度
     */
    private void measureTextContentWidth(int measureWidth) {
        float measureTextWidth = 0;//内容实际占宽

        // With no data or empty text the needed width stays 0, so the given budget is used
        // unchanged.
        if (danmuData != null) {
            if (!TextUtils.isEmpty(danmuData.text)) {
                CharSequence textStr = danmuData.text;
                int leftPadding = 0;
                int rightPadding = 0;
                if (danmuData != null) {
                    leftPadding = danmuData.getLeftPadding();
                    rightPadding = danmuData.getRightPadding();
                }
                measureTextWidth = getPaint().measureText(textStr.toString()) + leftPadding + rightPadding;
                //额外补齐10
                measureTextWidth += 10;
            }
        }

        //实际占宽 和 弹幕可撑开最大宽度中获取大的
        int maxWidth = measureWidth;
        // Example: with a budget of 300, text of 350 px and paddings of 12 and 12, the needed
        // width is 384, which is larger, so the max width becomes 384.
        if (maxWidth <= measureTextWidth) {
            maxWidth = (int) measureTextWidth;
        }

        setMaxWidth(maxWidth);//设置TextView的最大宽度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first so that getMeasuredHeight is valid before the width may be
        // overridden.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence textStr = getText();
        if (mMaxWidth > 0 && !TextUtils.isEmpty(textStr)) {
            int leftPadding = 0;
            int rightPadding = 0;
            if (danmuData != null) {
                leftPadding = danmuData.getLeftPadding();
                rightPadding = danmuData.getRightPadding();
            }
            // Uses the same needed-width formula as measureTextContentWidth, but applies it to the
            // text that is currently set.
            float measureTextWidth = getPaint().measureText(textStr.toString()) + leftPadding + rightPadding;
            //额外补齐10
            measureTextWidth += 10;

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            //获取的measuredWidth 小于实际需要的宽度，这时候需要重置measuredWidth
            if (measureTextWidth > Math.max(mMaxWidth, measuredWidth)) {
                setMeasuredDimension((int) measureTextWidth, getMeasuredHeight());
                if (danmuData != null) {//这里重新赋值一次文案
                    setText(danmuData.text);
                }
            }
        }
    }

    /**
     * Requires danmuData to be set. Builds one inflated item per HoldMenu, in list order, inside a
     * menu added to parentView, and then places the menu next to this view using the view's
     * translations.
     */
    public void showPopMenus(final DanmuView parentView) {
        if (danmuData.menuList == null || danmuData.menuList.isEmpty()) {
            return;
        }
        if (popMenuView != null) {
            return;
        }
        // parentView is passed only to supply layout params during inflation; the menu is attached
        // below with explicit WRAP_CONTENT params.
        final ViewGroup menuView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.tmes_danmu_menus_layout, parentView, false);
        if (danmuData.menuBackground != 0) {
            menuView.setBackgroundResource(danmuData.menuBackground);
        }else {
            menuView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Recorded so that later calls return early until dismissPopMenus has removed this menu.
        popMenuView = menuView;

        // translationZ is only available from API 21; it lifts the menu above sibling views.
        if (Configs.getSDKInt() >= Build.VERSION_CODES.LOLLIPOP) {
            menuView.setTranslationZ(DeviceUtils.dip2px(getContext(), TRANSLATION_Z));
        }
        parentView.addView(menuView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        for (final HoldMenu holdMenu : danmuData.menuList) {
            final ViewGroup menuViewItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.tmes_danmu_menus_item_layout, menuView, false);
            menuView.addView(menuViewItem);
            final ImageView imageView = menuViewItem.findViewById(R.id.icon);
            // Icons load only when the image loader has been initialised; otherwise the ImageView
            // is left as inflated.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(holdMenu.iconUrl, imageView);
            }
            final TextView textView = menuViewItem.findViewById(R.id.name);
            textView.setText(holdMenu.name);
            textView.setVisibility(TextUtils.isEmpty(holdMenu.name) ? GONE : VISIBLE);
            // On click the menu's own listener runs first, and then the icon switches to
            // iconUrlOnClicked when one is given.
            menuViewItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (holdMenu.onClickListener != null) {
                        holdMenu.onClickListener.onClick(holdMenu, DanmuItemView.this, parentView);
                    }
                    if (!TextUtils.isEmpty(holdMenu.iconUrlOnClicked) && ImageLoader.getInstance().isInited()) {
                        ImageLoader.getInstance().displayImage(holdMenu.iconUrlOnClicked, imageView);
                    }
                }
            });
        }

        // Example: with a parent height of 600 and this view at translationY 200, 200 is less than
        // 300, so the menu sits at 200 plus this view's height. At translationY 400 the menu is
        // measured first and placed so that its bottom meets this view's top.
        if (getTranslationY() < (parentView.getMeasuredHeight() / 2f)) {//如果该弹幕距父布局顶部的距离小于父布局高度一半，则显示在弹幕下方
            menuView.setTranslationY(getTranslationY() + getMeasuredHeight());
        }else {//否则显示在弹幕上方
            ViewExt.measureSelf(menuView);
            menuView.setTranslationY(getTranslationY() - menuView.getMeasuredHeight());
        }
        // Aligns the menu's left offset with this view's current translationX.
        menuView.setTranslationX(getTranslationX());
    }

    /**
     * Keeps the menu in a local variable so the fade callback removes exactly that view.
     * popMenuView is cleared only after the fade, and only if it still points to the same menu, so
     * showPopMenus stays blocked until then.
     */
    public void dismissPopMenus() {
        final ViewGroup menuView = popMenuView;
        if (menuView != null) {
            ViewExt.shakeAnimator(popMenuView);
            ViewExt.alphaHideAnimator(menuView, 800, new ViewExt.Callback<ObjectAnimator, Void>() {
                @Override
                public Void onCallback(ObjectAnimator animator) {
                    if (menuView.getParent() != null) {
                        ((ViewGroup)menuView.getParent()).removeView(menuView);
                        if (popMenuView == menuView) {
                            popMenuView = null;
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Swaps in the holding background and raises the view on API 21 and above; reset sets
     * translationZ back to 0.
     */
    public void showHoldingUI() {
        if (danmuData != null) {
            setBackgroundResource(danmuData.holdingBackgroundResource);
            if (Configs.getSDKInt() >= Build.VERSION_CODES.LOLLIPOP) {
                setTranslationZ(DeviceUtils.dip2px(getContext(), TRANSLATION_Z));
            }
        }
    }

    /**
     * For left-to-right motion the gap is the left offset itself. For right-to-left it is the
     * space between this view's right edge and the parent's right edge. Example: with a parent of
     * 1000, a width of 200 and translationX 790, the gap is 10, so the view counts as fully shown;
     * at 800 the gap is 0.
     */
    private float getSpaceToParentBorder() {
        //判断方向
        if (startTranslationX < endTranslationX) { // left to right
            return getTranslationX();
        }else { //right to left
            if (getParent() != null) {
                return ((View)getParent()).getMeasuredWidth() - getTranslationX() - getMeasuredWidth();
            }
        }
        return 0;//没有父布局时返回0
    }

    /**
     * Reason passed to OnTranslationEndLister: HOLD and CANCEL come from the two flags, and END
     * comes from reaching endTranslationX.
     */
    enum AnimationState {
        HOLD,
        CANCEL,
        END
    }

    /**
     * Returns the view to a blank state for reuse. Listeners are removed before end() and
     * cancel(), so stopping an animator here triggers none of the callbacks set up by
     * startTranslationAnimator or alphaHide.
     */
    public void reset() {
        clearAnimation();
        if (translationAnimator != null) {
            translationAnimator.removeAllListeners();
            translationAnimator.removeAllUpdateListeners();
            translationAnimator.end();
            translationAnimator = null;
        }
        if (shakeAnimator != null) {
            shakeAnimator.removeAllListeners();
            shakeAnimator.removeAllUpdateListeners();
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        setText("");
        setAlpha(1);
        setTranslationX(0);
        setTranslationY(0);
        if (Configs.getSDKInt() >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslationZ(0);
        }
        isPollCache = false;
        isTranslationAnimatorCanceled = false;
        trackIndex = 0;
        mDuration = 0;
        isTapToHoldEnable = false;
        isHold = false;
        popMenuView = null;
        danmuData = null;
    }

    public DanmuData getDanmuData() {
        return danmuData;
    }

    /**
     * Called at most once per translation run, when the view has fully entered its parent.
     */
    interface OnTriggerPollCacheListener {
        void pollCache();
    }

    interface OnTranslationEndLister {
        void onTranslationEnd(Animator animation, AnimationState reason, DanmuItemView view);
    }
}
