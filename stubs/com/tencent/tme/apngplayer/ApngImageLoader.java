// Stand-in for Tencent's APNG player (outside code): loads the image through the image loader and shows its first frame as an ApngDrawable.
package com.tencent.tme.apngplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.apngplayer.assist.ApngListener;
import com.tencent.tme.imageloader.core.DisplayImageOptions;
import com.tencent.tme.imageloader.core.ImageLoader;
import com.tencent.tme.imageloader.core.ImageLoaderConfiguration;
import com.tencent.tme.imageloader.core.assist.FailReason;
import com.tencent.tme.imageloader.core.imageaware.ImageViewAware;
import com.tencent.tme.imageloader.core.listener.SimpleImageLoadingListener;

/**
 * Lazily made singleton that loads through the image loader; init turns on memory caching, plus
 * debug logs when either log flag is set. displayApng wraps the bitmap in an ApngDrawable, and a
 * null config means play count 0 (no automatic stop) with autoplay. The listener gets onLoadFinish
 * on failure and on completion, and a loaded drawable starts when autoPlay is set. The config's
 * showLastFrameOnStop is never passed on.
 */
public class ApngImageLoader extends ImageLoader {
    private static volatile ApngImageLoader instance;
    private boolean debugLog;
    private boolean verboseLog;

    public static ApngImageLoader getInstance() {
        if (instance == null) {
            synchronized (ApngImageLoader.class) {
                if (instance == null) {
                    instance = new ApngImageLoader();
                }
            }
        }
        return instance;
    }

    protected ApngImageLoader() {
    }

    public static class ApngConfig {
        public int numPlays;
        public boolean autoPlay;
        public boolean showLastFrameOnStop;

        public ApngConfig(int numPlays, boolean autoPlay, boolean showLastFrameOnStop) {
            this.numPlays = numPlays;
            this.autoPlay = autoPlay;
            this.showLastFrameOnStop = showLastFrameOnStop;
        }
    }

    public void setEnableDebugLog(boolean enable) {
        debugLog = enable;
    }

    public void setEnableVerboseLog(boolean enable) {
        verboseLog = enable;
    }

    public void init(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).build());
        if (debugLog || verboseLog) {
            builder.writeDebugLogs();
        }
        init(builder.build());
    }

    public void displayApng(String uri, ImageView imageView, ApngConfig config, ApngListener listener) {
        displayApng(uri, imageView, null, config, listener);
    }

    public void displayApng(final String uri, final ImageView imageView, DisplayImageOptions options,
                            final ApngConfig config, final ApngListener listener) {
        final ApngConfig apngConfig = config != null ? config : new ApngConfig(0, true, true);
        ImageViewAware aware = new ImageViewAware(imageView) {
            @Override
            public boolean setImageBitmap(Bitmap bitmap) {
                ApngDrawable drawable = new ApngDrawable(imageView.getResources(), bitmap, apngConfig.numPlays, listener);
                imageView.setImageDrawable(drawable);
                return true;
            }
        };
        displayImage(uri, aware, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadFinish(false, uri, imageView);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadFinish(loadedImage != null, uri, imageView);
                }
                ApngDrawable drawable = ApngDrawable.getFromView(imageView);
                if (drawable != null && apngConfig.autoPlay) {
                    drawable.start();
                }
            }
        });
    }
}
