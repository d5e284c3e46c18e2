/*
 * An ImageSpan that centres its drawable vertically on the line: getSize reports the drawable's
 * width and reshapes the line metrics around it, and draw places the drawable midway between the
 * line's top and bottom.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.tencent.tme.tools.DeviceUtils;

public class CenterImageSpan extends ImageSpan {
    private Context mContext;

    public CenterImageSpan(Drawable b) {
        super(b);
    }

    public CenterImageSpan(Drawable b, Context context) {
        super(b);
        mContext = context;
    }

    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        int lineHeight;
        if (d != null) {
            Rect rect = d.getBounds();
            if (fm != null) {

                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                // Example: a drawable 60 px high and a font 40 px high give top 20 and bottom 40,
                // so ascent and top become -40 while descent and bottom become 20, a 60 px line
                // box.
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }

            if (mContext != null) {
                int screenWidth = DeviceUtils.getScreenSize(mContext)[0];
                // With a context, when the text before the span plus the image plus 15 px does not
                // fit within the screen width, 20 px are added to the reported width.
                if (paint.measureText(text, 0, start) + rect.right + 15 < screenWidth) {
                    return rect.right;
                } else {
                    return rect.right + 20;
                }
            } else {
                return rect.right;
            }
        } else {
            // Without a drawable the span takes no width and fm is left unchanged.
            return 0;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        try {

            Drawable b = getDrawable();
            if (b instanceof BitmapDrawable) {
                // Skip drawing when the bitmap is missing or already recycled
                Bitmap bitmap = ((BitmapDrawable) b).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
            }

            if (b != null) {
                canvas.save();
                int drHeight = b.getBounds().bottom;
                // Uses the bounds' bottom as the height, so bounds are expected to start at 0;
                // e.g. top 0, bottom 80 and height 60 give a 10 px offset.
                int transY = top + (bottom - top - drHeight) / 2;

                canvas.translate(x, transY);
                b.draw(canvas);
                canvas.restore();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
