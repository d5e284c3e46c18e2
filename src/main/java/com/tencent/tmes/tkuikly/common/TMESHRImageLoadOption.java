/*
 * Copies the fields of a Kuikly HRImageLoadOption into a plain object with public fields, so host
 * code gets the source, scale type, requested size and source-kind flags without using the Kuikly
 * type.
 */
package com.tencent.tmes.tkuikly.common;

import android.widget.ImageView;

import com.tencent.kuikly.core.render.android.adapter.HRImageLoadOption;

/**
 * Kuikly图片加载参数，转换给宿主图片服务使用
 */
public class TMESHRImageLoadOption {
    public String src;
    public ImageView.ScaleType scaleType;
    public int requestWidth;
    public int requestHeight;
    public boolean isWebUrl;
    public boolean isAssets;
    public boolean isFile;

    public static TMESHRImageLoadOption convertTo(HRImageLoadOption option) {
        // A null option yields null rather than an empty object.
        if (option == null) {
            return null;
        }
        TMESHRImageLoadOption target = new TMESHRImageLoadOption();
        target.src = option.getSrc();
        target.scaleType = option.getScaleType();
        target.requestWidth = option.getRequestWidth();
        target.requestHeight = option.getRequestHeight();
        target.isWebUrl = option.isWebUrl();
        target.isAssets = option.isAssets();
        target.isFile = option.isFile();
        return target;
    }
}
