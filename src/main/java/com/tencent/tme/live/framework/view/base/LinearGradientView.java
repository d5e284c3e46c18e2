/*
 * Fills its whole area with a two-colour linear gradient whose start and end points are fractions
 * of the view's width and height. These values come from XML attributes or from setColor. A
 * LinearGradient given through setLinearGradient replaces them, but it is only put on the paint at
 * the next size change. The shader and the draw rectangle are first built in onSizeChanged, and
 * onDraw relies on that rectangle being set.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tme.live.biz.R;

public class LinearGradientView extends View {

    // 默认渐变色
    private static final int DEFAULT_START_COLOR = Color.parseColor("#00000000");
    private static final int DEFAULT_END_COLOR = Color.parseColor("#00000000");

    private int mStartColor;
    private int mEndColor;

    /**
     * With the defaults the gradient runs horizontally from the left edge (x = 0) to the right
     * edge (x = 1).
     */
    private float mStartX = 0.f;
    private float mStartY = 0.f;
    private float mEndX = 1.f;
    private float mEndY = 0.f;

    /**
     * Stays null until the first size change, so setColor uses it as the "already laid out" test.
     */
    private RectF mRectF;
    private Paint mPaint;

    /**
     * 设置后优先使用该LinearGradient对象，忽略起止颜色和坐标
     */
    private LinearGradient mLinearGradient;

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When built from code without attributes, both colours stay at int 0, which is the same
        // transparent value as the defaults.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LinearGradientView);
            mStartColor = typedArray.getColor(R.styleable.LinearGradientView_startColor, DEFAULT_START_COLOR);
            mEndColor = typedArray.getColor(R.styleable.LinearGradientView_endColor, DEFAULT_END_COLOR);
            mStartX = typedArray.getFloat(R.styleable.LinearGradientView_startX, 0.f);
            mStartY = typedArray.getFloat(R.styleable.LinearGradientView_startY, 0.f);
            mEndX = typedArray.getFloat(R.styleable.LinearGradientView_endX, 1.f);
            mEndY = typedArray.getFloat(R.styleable.LinearGradientView_endY, 0.f);
            typedArray.recycle();
        }
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setLinearGradient(LinearGradient linearGradient) {
        mLinearGradient = linearGradient;
    }

    public void setColor(int startColor, int endColor, float startX, float startY, float endX,
                         float endY) {
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        this.mStartX = startX;
        this.mStartY = startY;
        this.mEndX = endX;
        this.mEndY = endY;

        // Once laid out, the shader is rebuilt here so these values show on the next draw.
        if (mLinearGradient == null && mRectF != null) {
            // getWidth()/getHeight() give the current size, so the fractions map the same way as
            // in onSizeChanged.
            mPaint.setShader(createGradient(getWidth(), getHeight()));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle always spans the full new size, so the gradient fills the entire view.
        mRectF = new RectF(0, 0, w, h);
        if (mLinearGradient != null) {
            mPaint.setShader(mLinearGradient);
        } else {
            // Rebuilt on every size change because the pixel end points depend on w and h.
            mPaint.setShader(createGradient(w, h));
        }
    }

    /**
     * Each fraction is scaled by the size: with w = 200, h = 100, start (0, 0) and end (1, 0), the
     * gradient runs from (0, 0) to (200, 0) and CLAMP repeats the edge colours beyond that.
     */
    private LinearGradient createGradient(int w, int h) {
        // 坐标为相对宽高的比例
        return new LinearGradient(w * mStartX, h * mStartY,
                w * mEndX, h * mEndY,
                mStartColor, mEndColor,
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shader set in onSizeChanged or setColor decides the colours; the paint only fills.
        canvas.drawRect(mRectF, mPaint);
    }
}
