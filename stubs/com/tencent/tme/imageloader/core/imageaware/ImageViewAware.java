// Stand-in for Tencent's image loader library (outside code): an ImageView target.
package com.tencent.tme.imageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.imageloader.core.assist.ViewScaleType;

public class ImageViewAware implements ImageAware {
    protected final ImageView imageView;

    public ImageViewAware(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public int getWidth() {
        return imageView.getWidth();
    }

    @Override
    public int getHeight() {
        return imageView.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView.ScaleType type = imageView.getScaleType();
        return type == ImageView.ScaleType.CENTER_CROP || type == ImageView.ScaleType.CENTER
                ? ViewScaleType.CROP : ViewScaleType.FIT_INSIDE;
    }

    @Override
    public View getWrappedView() {
        return imageView;
    }

    @Override
    public int getId() {
        return System.identityHashCode(imageView);
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        return true;
    }
}
