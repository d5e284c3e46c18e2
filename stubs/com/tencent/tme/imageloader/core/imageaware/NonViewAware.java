// Stand-in for Tencent's image loader library (outside code): a target without a view (the listener gets the bitmap).
package com.tencent.tme.imageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.tme.imageloader.core.assist.ImageSize;
import com.tencent.tme.imageloader.core.assist.ViewScaleType;

public class NonViewAware implements ImageAware {
    private final String imageUri;
    private final ImageSize imageSize;
    private final ViewScaleType scaleType;

    public NonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
        this.imageUri = imageUri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public int getId() {
        // Same key, same target: a newer load for the key cancels the older one.
        return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return true;
    }
}
