/*
 * Returns new ARGB_8888 bitmaps drawn from a source that is only read. toRoundCorner masks the
 * source to a same-sized rounded rectangle and can stroke its edge; centerCrop scales the source
 * to cover the target and keeps the middle.
 */
package com.tencent.tme.live.framework.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片处理：圆角、描边、居中裁剪
 */
public class ImageTools {

    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        return toRoundCorner(bitmap, radius, 0, 0);
    }

    /**
     * 圆角并描边，stickWidth 为 0 时不描边
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int corner, int stickWidth, int stickColor) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(0, 0, w, h);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, corner, corner, paint);
        // With SRC_IN, the source lands only where the rounded rectangle already put alpha, so
        // nothing is drawn outside the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        if (stickWidth > 0) {
            Paint stick = new Paint(Paint.ANTI_ALIAS_FLAG);
            stick.setStyle(Paint.Style.STROKE);
            stick.setStrokeWidth(stickWidth);
            stick.setColor(stickColor);
            // The stroke is centred on its path, so insetting by half the width keeps all of it
            // inside the bitmap; a width of 4 draws on a rectangle inset by 2.
            float half = stickWidth / 2f;
            canvas.drawRoundRect(new RectF(half, half, w - half, h - half), corner, corner, stick);
        }
        return output;
    }

    /**
     * 等比缩放到能覆盖 w x h，再裁出中间的 w x h
     */
    public static Bitmap centerCrop(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            // Null input, non-positive sizes and empty sources return the given bitmap itself, not
            // a copy.
            return bitmap;
        }
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        if (srcW <= 0 || srcH <= 0) {
            return bitmap;
        }
        // For a 400×200 source and a 100×100 target, scale is max(0.25, 0.5) = 0.5, so the crop is
        // 200×200 at left 100 and top 0, drawn down to 100×100. The min calls keep rounding from
        // reaching past the source.
        float scale = Math.max((float) w / srcW, (float) h / srcH);
        int cropW = Math.min(srcW, Math.round(w / scale));
        int cropH = Math.min(srcH, Math.round(h / scale));
        int left = (srcW - cropW) / 2;
        int top = (srcH - cropH) / 2;
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, w, h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }
}
