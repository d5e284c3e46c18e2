/*
 * Text helpers for strings and TextViews. They strip line breaks, test for http(s) URLs and blank
 * strings, and shrink a TextView's font until its text fits a width. They also render HTML whose
 * img sources are drawable resource ids, sized from a dimension resource, and paint vertical
 * colour gradients across a TextView's text.
 */
package com.tencent.tme.live.framework.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.tme.log.TMELog;

/**
 * Text related utility functions
 */
public class TextUtil {

    /**
     * 去掉回车和换行符
     * @param string 被处理的字符串
     * @return 去除回车和换行符之后的字符串
     */
    public static String delSpace(String string){
        if(string != null){
            // Removes each carriage return and line feed; other whitespace is kept, and null comes
            // back unchanged.
            return string.replaceAll("\r", "").replaceAll("\n", "");
        }
        return string;
    }

    /**
     * Check if the text is url (begin with http:// or https://)
     */
    public static boolean isHttpUrl(String text) {
        return !TextUtils.isEmpty(text) && (text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://"));
    }

    /**
     * set的text如果比target大，设置更小的字体，直到符合宽度为止(设置最小字体)
     */
    public static void autoTextSize(TextView textView, int targetWidth, int targetSize) {
        // Width in pixels that the measured width of the current text must not exceed.
        int maxLength = targetWidth - 0;
        int minTextSize = targetSize; // 最小字体
        String name = textView.getText().toString();
        while (textView.getPaint().measureText(name) > maxLength) {
            // With a positive targetSize the text is set to targetSize px once and the loop ends
            // without measuring again.
            if (targetSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize); // 直接使用目标字体大小
                break;
            }
            // Otherwise the size drops by one pixel per pass. Example: 30px text measuring 120
            // against width 100 goes to 29, then 28, and so on until it fits, stopping before the
            // size would reach 0.
            float s = textView.getTextSize();
            minTextSize = (int) (s - 1);
            if (minTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            } else {
                break;
            }
        }
    }

    public static String getCurLanguageStr(Context ctx,int id){
        // Only an Activity context yields the string; any other context, such as the application,
        // gets "".
        if(ctx instanceof Activity){
            String name = ctx.getResources().getString(id);
            return name;
        }
        else{
            return "";
        }
    }

    /**
     * @param dimenId dp resource id for calculating image size
     * 控制imageSpan图片大小
     */
    public static Html.ImageGetter getImageGetterInstance(final Context context, final int dimenId){
        final Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int resId = 0;
                try{
                    // Each img src must be a decimal resource id; any other text is logged and
                    // yields no drawable.
                    resId = Integer.parseInt(source);
                }
                catch(NumberFormatException ex){
                    TMELog.e(ex.getLocalizedMessage());
                    return null;
                }
                Drawable drawable = ImageLoaderUtil.loadDrawableSync(context, resId);
                if(drawable == null){
                    return null;
                }
                // The height is the dimension times 1.2 and the width keeps the drawable's aspect
                // ratio. Example: a 20px dimension and a 60x30 drawable give height 24 and width
                // 48.
                int realSize = (int) (context.getResources().getDimension(dimenId) * 1.2);
                int realSizeWidth = (int) ((float)drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * realSize);
                // If the scaled width truncates to 0, the intrinsic width is used instead.
                drawable.setBounds(0, 0, realSizeWidth == 0? drawable.getIntrinsicWidth(): realSizeWidth, realSize);
                return drawable;
            }
        };

        return imageGetter;
    }

    public static void setTextAndDrawable(TextView textView, String text, int dimenId){
        // Parses text as HTML with that image getter and no tag handler.
        textView.setText(Html.fromHtml(text, getImageGetterInstance(textView.getContext(), dimenId), null));
    }

    public static void setTextColorGradient(TextView textView, int startColor, int endColor, float startPos, float endPos) {
        // The gradient runs downward from y=0 over one text-size height, and colours are clamped
        // past the end positions. The shader is not recomputed if the text size changes later.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(),
                new int[]{startColor, endColor}, new float[]{startPos, endPos}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
    }

    public static void setTextColorGradient(TextView textView, int startColor, int endColor) {
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), startColor, endColor, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
    }

    public static void setTextColorGradient(TextView textView, int[] colorRes, float[] positionRes) {
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), colorRes, positionRes, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
    }

    public static boolean isBlank(String str) {
        // True for null, for "" and for strings made only of whitespace.
        return TextUtils.isEmpty(str) || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String safeStr(String str) {
        // Maps null to "" and returns any other value as given.
        return TextUtils.isEmpty(str)? "" : str;
    }
}
