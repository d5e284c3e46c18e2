/*
 * Extends ImageView with loading of static images and APNG animations through shared loader
 * singletons, each initialised lazily on first use. Every display overload funnels into one full
 * method that builds DisplayImageOptions with the loading and fail resources, the fail one also
 * used for an empty url, plus memory and disk caching. APNG playback can be delayed: the loader is
 * told not to autoplay, and a main-thread task later starts whatever drawable the view holds at
 * that moment.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.apngplayer.ApngDrawable;
import com.tencent.tme.apngplayer.ApngImageLoader;
import com.tencent.tme.apngplayer.assist.ApngListener;
import com.tencent.tme.imageloader.core.DisplayImageOptions;
import com.tencent.tme.imageloader.core.ImageLoader;
import com.tencent.tme.imageloader.core.ImageLoaderConfiguration;
import com.tencent.tme.imageloader.core.listener.ImageLoadingListener;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;

public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void displayApng(String url) {
        // Integer.MAX_VALUE as the play count with transparent placeholders and no listener.
        displayApng(url, Integer.MAX_VALUE, R.color.tme_transparent, R.color.tme_transparent, null);
    }

    public void displayApng(String url, int loadingResId) {
        displayApng(url, Integer.MAX_VALUE, loadingResId, loadingResId, null);
    }

    public void displayApng(String url, int numPlays, int loadingResId, int failResId, ApngListener apngListener) {
        // A showTs of -1 means no delayed start, so the animation plays as soon as it loads.
        displayApng(url, numPlays, loadingResId, failResId, -1L, apngListener);
    }

    public void displayApng(String url, int numPlays, int loadingResId, int failResId, long showTs, ApngListener apngListener) {
        if (!ApngImageLoader.getInstance().isInited()) {
            TMELog.d("AsyncImageView", "init ApngImageLoader");
            ApngImageLoader.getInstance().init(getContext());
        }

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(failResId)
                .showImageForEmptyUri(failResId).showImageOnLoading(loadingResId).cacheInMemory(true).cacheOnDisk(true)
                .build();

        ApngImageLoader.ApngConfig apngConfig = new ApngImageLoader.ApngConfig(numPlays, true, true);

        // Example: showTs 500 disables autoplay and starts playback 500 ms later with the same
        // numPlays; if the drawable is not yet an ApngDrawable by then, startApng does nothing and
        // the animation stays unstarted.
        if (showTs >= 0) {
            apngConfig.autoPlay = false;
            MainTools.getInstance().postDelayed(() -> startApng(numPlays, false), showTs);
        }

        ApngImageLoader.getInstance().displayApng(url, this, displayImageOptions, apngConfig, apngListener);
    }

    public void displayApngDelay(String url, int delay) {
        // The int delay widens to the long showTs, so a delay of 0 still goes through the posted
        // start rather than autoplay.
        displayApng(url, Integer.MAX_VALUE, R.color.tme_transparent, R.color.tme_transparent, delay, null);
    }

    public void stopApng(boolean showLastFrame) {
        Drawable drawable = getDrawable();

        // Any other drawable, such as a placeholder still shown while loading, is left untouched.
        if (drawable instanceof ApngDrawable) {
            ApngDrawable apngDrawable = (ApngDrawable) drawable;
            apngDrawable.setShowLastFrameOnStop(showLastFrame);
            apngDrawable.stop();
        }
    }

    public void startApng(int numPlays, boolean showLastFrame) {
        Drawable drawable = getDrawable();

        if (drawable instanceof ApngDrawable) {
            ApngDrawable apngDrawable = (ApngDrawable) drawable;
            apngDrawable.setShowLastFrameOnStop(showLastFrame);
            apngDrawable.setNumPlays(numPlays);
            apngDrawable.start();
        }
    }

    public void displayImage(String url) {
        displayImage(url, R.color.tme_transparent);
    }

    public void displayImage(String url, int loadingResId) {
        displayImage(url, loadingResId, loadingResId);
    }

    public void displayImage(String url, int loadingResId, int failResId) {
        displayImage(url, loadingResId, failResId, null);
    }

    public void displayImage(String url, int loadingResId, int failResId, ImageLoadingListener imageLoadingListener) {
        // The static loader is initialised here with a default configuration built from this
        // view's context if nothing set it up before.
        if (!ImageLoader.getInstance().isInited()) {
            TMELog.d("AsyncImageView", "init ImageLoader");
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getContext()).build());
        }

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(failResId)
                .showImageForEmptyUri(failResId).showImageOnLoading(loadingResId).cacheInMemory(true).cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(url, this, displayImageOptions, imageLoadingListener);
    }

    /**
     * Each callback only calls super, so subclasses can override just the events they need.
     */
    public static class SimpleApngListener extends ApngListener {
        @Override
        public void onLoadFinish(boolean isSuccess, String imageUrl, View apngImageView) {
            super.onLoadFinish(isSuccess, imageUrl, apngImageView);
        }

        @Override
        public void onAnimationStart(ApngDrawable apngDrawable) {
            super.onAnimationStart(apngDrawable);
        }

        @Override
        public void onAnimationRepeat(ApngDrawable apngDrawable) {
            super.onAnimationRepeat(apngDrawable);
        }

        @Override
        public void onAnimationEnd(ApngDrawable apngDrawable) {
            super.onAnimationEnd(apngDrawable);
        }
    }
}
