/*
 * TextView whose typeface comes from the customFont XML attribute, or from the default font name
 * string resource when that attribute is empty, loaded through FontCache. When the load yields
 * null, the view keeps its default typeface.
 */
package com.tencent.tme.live.framework.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;

public class CustomTextView extends TextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String customFont = a.getString(R.styleable.CustomTextView_customFont);
        // 如果没配置，则设置默认
        if (TextUtils.isEmpty(customFont)) {
            customFont = context.getResources().getString(R.string.tmes_font_default);
        }
        Typeface typeface = FontCache.getTypeface(context, customFont);
        // The TypedArray is recycled on both exits, and it is not read after this point.
        if(typeface == null){
            //字体加载失败,使用系统默认
            a.recycle();
            return;
        }
        setTypeface(typeface);
        a.recycle();
    }
}
