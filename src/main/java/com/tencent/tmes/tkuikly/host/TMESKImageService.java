/*
 * Turns a Kuikly image-load option into a Drawable. fetchDrawable checks the option and its
 * source, loadImage hands the request to ImageLoaderUtil with the requested size and scale type,
 * and the loader's completion callback wraps the bitmap and passes it on only if the requesting
 * Activity is still alive. Failures are only logged, so the caller's callback runs only after a
 * successful load.
 */
package com.tencent.tmes.tkuikly.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.imageloader.core.assist.FailReason;
import com.tencent.tme.imageloader.core.listener.ImageLoadingListener;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.common.TMESHRImageLoadOption;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public class TMESKImageService {

    private static final String TAG = "TMESKImageService";

    public void fetchDrawable(Activity pluginContext,
                              TMESHRImageLoadOption option,
                              Function1<? super Drawable, Unit> fetchCallback) {
        if (option == null) {
            TMELog.e(TAG, "fetchDrawable failed, ");
            return;
        }
        // src must be non-empty; a null option or an empty src is logged and the callback is never
        // called.
        String src = option.src;
        if (TextUtils.isEmpty(src)) {
            TMELog.e(TAG, "fetchDrawable failed, url empty");
            return;
        }

        ImageView.ScaleType mode = option.scaleType;
        int requestWidth = option.requestWidth;
        int requestHeight = option.requestHeight;
        boolean isWebUrl = option.isWebUrl;
        boolean isAssets = option.isAssets;
        boolean isFile = option.isFile;

        // Web, asset and file sources all take the same path; when none of the three flags is set,
        // nothing is loaded and the callback is never called.
        if (isWebUrl) {
            loadImage(pluginContext, src, requestWidth, requestHeight, mode, fetchCallback);
        } else if (isAssets){
            loadImage(pluginContext, src, requestWidth, requestHeight, mode, fetchCallback);
        } else if (isFile) {
            loadImage(pluginContext, src, requestWidth, requestHeight, mode, fetchCallback);
        }
    }

    private void loadImage(Activity pluginContext, String src, int requestWidth, int requestHeight, ImageView.ScaleType mode, Function1<? super Drawable, Unit> callback) {
        // The Activity is captured here and checked only when loading completes, because it may
        // have finished while the image was loading.
        ImageLoaderUtil.loadImage(src, mode, requestWidth, requestHeight, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
                handleOnLoadFailed(imgUrl, failReason);
            }

            @Override
            public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
                handleOnLoadComplete(pluginContext, imgUrl, bitmap, callback);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void handleOnLoadFailed(String imgUrl, FailReason failReason) {
        // The log message includes the cause text only when a FailReason with a non-null cause is
        // present.
        if (failReason == null) {
            TMELog.e(TAG, "fetchDrawable failed, src:" + imgUrl);
        } else if (failReason.getCause() == null) {
            TMELog.e(TAG, "fetchDrawable failed, src:" + imgUrl);
        } else if (failReason != null && failReason.getCause() != null) {
            TMELog.e(TAG, "fetchDrawable failed, src:" + imgUrl + ", failReason:" + failReason.getCause().getLocalizedMessage());
        }
    }

    private void handleOnLoadComplete(Activity pluginContext, String imgUrl, Bitmap bitmap, Function1<? super Drawable, Unit> callback) {
        if (pluginContext == null) {
            TMELog.e(TAG, "pluginContext is null");
            return;
        }
        if (pluginContext.isFinishing()) {
            TMELog.e(TAG, "pluginContext isFinishing");
            return;
        }
        // Activity.isDestroyed exists only from API 17, so older devices skip this check and rely
        // on isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17 && pluginContext.isDestroyed()) {
            TMELog.e(TAG, "pluginContext isDestroyed");
            return;
        }
        Drawable drawable = new BitmapDrawable(bitmap);
        callback.invoke(drawable);
    }
}
