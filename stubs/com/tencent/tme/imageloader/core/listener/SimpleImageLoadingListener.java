// Stand-in for Tencent's image loader library (outside code): listener with empty callbacks.
package com.tencent.tme.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.tme.imageloader.core.assist.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
