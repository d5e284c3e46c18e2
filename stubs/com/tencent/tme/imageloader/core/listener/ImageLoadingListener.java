// Stand-in for Tencent's image loader library (outside code): load callbacks, delivered on the main thread.
package com.tencent.tme.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.tme.imageloader.core.assist.FailReason;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
