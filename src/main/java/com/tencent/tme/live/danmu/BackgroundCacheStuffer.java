/*
 * Danmaku cache stuffer that paints each danmaku's background as a rounded or square rectangle
 * filled with a horizontal linear gradient from its color_bg string, chosen by backgroundType.
 * Measuring is left to SpannedCacheStuffer, and the stroke pass draws nothing. One Paint is reused
 * across every drawBackground call, and the last rectangle drawn is kept in mRectF. Types 1 to 6
 * fade a single hex color to transparent; types 7 and 8 parse a comma-separated list of one to
 * three colors.
 */
package com.tencent.tme.live.danmu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.tme.danmaku.danmaku.model.android.SpannedCacheStuffer;
import com.tencent.tme.live.framework.tools.ColorUtil;
import com.tencent.tme.tools.HexStringUtil;

public class BackgroundCacheStuffer extends SpannedCacheStuffer {
    /**
     * Shared across draws, so its shader, alpha and anti-alias settings carry over from one
     * danmaku to the next unless reset.
     */
    final Paint paint = new Paint();

    /**
     * Overwritten on each drawn background; it holds only the most recent rectangle.
     */
    public RectF mRectF;

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        super.measure(danmaku, paint, fromWorkerThread);
    }

    /**
     * Empty override, so this stuffer draws no outline around danmaku text.
     */
    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        try {
            // Reset because a shared paint may hold another alpha from earlier use.
            paint.setAlpha(0xFF);
            switch (danmaku.backgroundType) {
                case 1:
                case 2:
                case 5:
                    // The gradient spans a fixed 1600 px from x=0, so how far the fade reaches
                    // does not depend on the danmaku's width. The rect is inset 2 px at top,
                    // bottom and right, with corner radius 45.
                    Shader shader = getShaderByColor(danmaku.color_bg , 1600);
                    paint.setShader(shader);
                    mRectF = new RectF(left, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2);
                    canvas.drawRoundRect(mRectF, 45, 45, paint);
                    break;
                case 3:
                case 6:
                    shader = getShaderByColor(danmaku.color_bg , 1600);
                    paint.setShader(shader);
                    // Scales the bitmap to a paintHeight square. For example, a 100x50 bitmap with
                    // paintHeight 40 gets scales 0.4 and 0.8, giving 40x40. It is drawn at canvas
                    // origin, and the background rect starts after the icon plus a 10 px gap.
                    int width = danmaku.mBitmap.getWidth();
                    int height = danmaku.mBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    float scaleWidth = (danmaku.paintHeight / (float) width);
                    float scaleHeight = (danmaku.paintHeight / (float) height);
                    matrix.postScale(scaleWidth, scaleHeight);

                    //表情 or 图片 canavas 背景
                    canvas.drawBitmap(Bitmap.createBitmap(danmaku.mBitmap, 0, 0, width, height, matrix, true), 0, 0, paint);

                    mRectF = new RectF(danmaku.paintHeight + left + 10, top + 2, left + danmaku.paintWidth, top + danmaku.paintHeight - 2);
                    canvas.drawRoundRect(mRectF, 45, 45, paint);
                    break;
                case 4:
                    // The gradient spans the danmaku width plus 2, so the fade reaches transparent
                    // at the right edge.
                    shader = getShaderByColor(danmaku.color_bg , (int) (danmaku.paintWidth + 2));
                    paint.setShader(shader);
                    mRectF = new RectF(left, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2);
                    canvas.drawRoundRect(mRectF, 45, 45, paint);
                    break;
                case 7:
                    // Full height with no inset. The anti-alias flag set here stays on the shared
                    // paint for later draws.
                    float dp1 = danmaku.paintHeight;
                    shader = getShaderByColors(danmaku.color_bg, (int) (danmaku.paintWidth));
                    paint.setShader(shader);
                    paint.setAntiAlias(true);
                    mRectF = new RectF(left, top, left + danmaku.paintWidth, top + dp1);
                    canvas.drawRoundRect(mRectF, 45, 45, paint);
                    break;
                case 8:
                    // Uses the multi-color shader with radius 0, giving square corners.
                    paint.setShader(null);
                    shader = getShaderByColors(danmaku.color_bg, (int) (danmaku.paintWidth + 2));
                    paint.setShader(shader);
                    mRectF = new RectF(left, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2);
                    canvas.drawRoundRect(mRectF, 0, 0, paint);
                    break;
                // Only the color is cleared. No rect is drawn and the previous shader stays on the
                // paint.
                default:
                    paint.setColor(Color.TRANSPARENT);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades from the parsed hex color to transparent. A color that fails to parse falls back to
     * black fading to transparent.
     */
    private Shader getShaderByColor(String colorString,int width) {
        Shader shader;
        try {
            shader = new LinearGradient(0, 0, width, 0, HexStringUtil.hexString2colorInt(colorString), Color.TRANSPARENT, Shader.TileMode.CLAMP);
        } catch (Exception e) {
            shader = new LinearGradient(0, 0, width, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        }
        return shader;
    }

    /**
     * One color gives a solid fill, two give a start-to-end gradient. Three use stops 0.1, 0.7 and
     * 1.0: on width 200 the first color holds to x=20, blends into the second by x=140, then into
     * the third at x=200. More colors, a null string or a parse error fall back to black fading to
     * transparent.
     */
    private Shader getShaderByColors(String colorString,int width) {
        Shader shader;
        try {
            String[] colorsArray = colorString.split(",");
            if (colorsArray.length == 1) {
                int color = ColorUtil.parseColor(colorsArray[0]);
                shader = new LinearGradient(0, 0, width, 0, color, color, Shader.TileMode.CLAMP);
            } else if (colorsArray.length == 2) {
                int startColor = ColorUtil.parseColor(colorsArray[0]);
                int endColor = ColorUtil.parseColor(colorsArray[1]);
                shader = new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP);
            } else if (colorsArray.length == 3) {
                int startColor = ColorUtil.parseColor(colorsArray[0]);
                int colorMiddle = ColorUtil.parseColor(colorsArray[1]);
                int endColor = ColorUtil.parseColor(colorsArray[2]);
                int[] colors = new int[]{startColor, colorMiddle, endColor};
                float[] positions = new float[]{0.1f, 0.7f, 1.0f};
                shader = new LinearGradient(0, 0, width, 0, colors, positions, Shader.TileMode.CLAMP);
            } else {
                shader = new LinearGradient(0, 0, width, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            }
        } catch (Exception e) {
            shader = new LinearGradient(0, 0, width, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        }
        return shader;
    }
}
