/*
 * Mutable description of one danmu item, filled by the caller through public fields or setters:
 * text, colour, size, shadow, padding, priority, scroll direction and hold menu. The background
 * can come from a resource id, a colour string or a BackgroundDrawableCreator that builds a
 * Drawable for the item view on request.
 */
package com.tencent.tmes.danmu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The text and look of one item; DanmuItemView reads the fields when it takes the item.
 */
public class DanmuData {
    /**
     * R2L by default: DanmuView starts the item at the right edge and moves it until it is fully
     * past the left edge; L2R runs the reverse range.
     */
    public ScrollDirection scrollDirection = ScrollDirection.R2L;
    public CharSequence text;
    /**
     * 1f is fully opaque.
     */
    public float alpha = 1f;
    public int textColor = Color.WHITE;
    /**
     * DanmuView.setSizeTypeChange overwrites this on items still waiting, so a size change also
     * reaches queued items.
     */
    public int textSize;
    public String danmuBgColor;
    public int backgroundResource;
    public int holdingBackgroundResource;
    public float shadowRadius;
    public float shadowDx;
    public float shadowDy;
    public int shadowColor;
    /**
     * DanmuView puts items with priority above 0 at the front of the waiting queue; 0 or below
     * queue in arrival order.
     */
    public int priority;
    public int leftPadding;
    public int rightPadding;
    public int topPadding;
    public int bottomPadding;
    public boolean enableClickHold;
    public boolean needMultilineCheck;
    public List<HoldMenu> menuList;
    public int menuBackground;
    /**
     * Private, so it is reached only through the setter and getBackgroundDrawable.
     */
    private BackgroundDrawableCreator backgroundDrawableCreator;

    public interface BackgroundDrawableCreator {
        /**
         * Receives this data and the item view that asks for the drawable.
         */
        Drawable create(DanmuData data, DanmuItemView view);
    }

    public void setScrollDirection(ScrollDirection scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getDanmuBgColor() {
        return danmuBgColor;
    }

    public void setDanmuBgColor(String danmuBgColor) {
        this.danmuBgColor = danmuBgColor;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public void setBackgroundDrawableCreator(BackgroundDrawableCreator creator) {
        this.backgroundDrawableCreator = creator;
    }

    /**
     * The creator decides when set; otherwise there is none.
     */
    public Drawable getBackgroundDrawable(DanmuItemView view) {
        if (backgroundDrawableCreator != null) {
            // The creator runs on every call, so each call may return a different Drawable.
            return backgroundDrawableCreator.create(this, view);
        }
        return null;
    }

    /**
     * Stores all four shadow values in one call so they are set together.
     */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }
}
