/*
 * Wraps the shared ImageLoader with one default option set that caches in both memory and disk.
 * init must configure the loader first: until then, every load method checks isInited and returns
 * without calling any listener. Most loads pass a NonViewAware with a generated key and target
 * size instead of the view itself. The listeners then apply the bitmap to views held through
 * WeakReference, so a pending load does not keep a view alive. release destroys the loader and
 * clears the singleton.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.imageloader.cache.disc.impl.ext.LruDiskCache;
import com.tencent.tme.imageloader.cache.disc.naming.Md5FileNameGenerator;
import com.tencent.tme.imageloader.cache.memory.impl.LruMemoryCache;
import com.tencent.tme.imageloader.core.DisplayImageOptions;
import com.tencent.tme.imageloader.core.ImageLoader;
import com.tencent.tme.imageloader.core.ImageLoaderConfiguration;
import com.tencent.tme.imageloader.core.assist.FailReason;
import com.tencent.tme.imageloader.core.assist.ImageSize;
import com.tencent.tme.imageloader.core.assist.QueueProcessingType;
import com.tencent.tme.imageloader.core.assist.ViewScaleType;
import com.tencent.tme.imageloader.core.download.BaseImageDownloader;
import com.tencent.tme.imageloader.core.imageaware.NonViewAware;
import com.tencent.tme.imageloader.core.listener.ImageLoadingListener;
import com.tencent.tme.imageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tme.live.framework.view.base.TMEBaseImageView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 图片加载工具类
 *
 *
 */

public class ImageLoaderUtil {

    private static final String TAG = "ImageLoaderUitl";

    /**
     * Lazily created in the synchronized getInstance and reset to null by release, so the next
     * getInstance call builds a new holder.
     */
    private static volatile ImageLoaderUtil mInstance;
    /**
     * Decode target in pixels, 500×500, for the displayImage overloads.
     */
    private static final int SMALL_SIZE = 500;

    /**
     * Supplies part of the random request keys, so that separate loads of the same URL get
     * distinct keys.
     */
    private static final Random mRandom = new Random();

    /**
     * Built lazily by getDisplayConfig from the same builder that init uses for the loader's
     * defaults.
     */
    private DisplayImageOptions options; // 默认显示配置，首次使用时创建

    public synchronized static ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil();
        }
        return mInstance;
    }

    /**
     * 返回基础的DisplayOption
     *
     * @return
     */
    private static DisplayImageOptions.Builder createDefaultDisplayOptionsBuilder() {
        //图片的默认显示配置
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    /**
     * 加载图片
     * @param url   图片下载地址
     * @param imageView
     * @param defaultResId    加载失败时的本地占位图
     */
    public static void displayImage(String url, final ImageView imageView, int defaultResId) {
        // Delegates with no rounding, a random key and no listener. Only the placeholder differs
        // from the two-argument overload.
        displayImage(url, imageView, false, 0, defaultResId, false);

    }

    /**
     * 加载图片
     * @param url   图片下载地址
     * @param imageView
     */
    public static void displayImage(final String url, final ImageView imageView) {
        displayImage(url, imageView, false, 0, 0, false);
    }

    public static void displayImage(final String url, final ImageView imageView, boolean isRound, int cornerRadius, int defaultResId, boolean useViewKey) {
        displayImage(url, imageView, isRound, cornerRadius, defaultResId, useViewKey, null);
    }

    /**
     * 显示图片
     *
     * @param url
     * @param imageView
     * @param isRound
     * @param cornerRadius
     * @param defaultResId 加载失败时的本地占位图
     * @param useViewKey 是否以imageView的hashCode作为加载key
     * @param l
     */
    public static void displayImage(final String url, final ImageView imageView, boolean isRound, int cornerRadius, final int defaultResId, boolean useViewKey, final SimpleImageLoadingListener l) {
        // An empty or null URL never reaches the loader. The placeholder is shown only when
        // defaultResId is positive, and the listener gets a failure of type UNKNOWN with the
        // original, possibly null, url.
        if (TextUtils.isEmpty(url)) {
            try {
                if (imageView != null && defaultResId > 0) {
                    imageView.setImageResource(defaultResId);
                }
                if (l != null) {
                    l.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, new Throwable()));
                }
            } catch (Exception e) {
                TMELog.e(TAG, e.getLocalizedMessage());
            }
            return;
        }

        // A whitespace-only URL passes the check above but trims to "". It is then handled in
        // onLoadingComplete, which clears the view's image.
        final String trimmedUrl = url.trim();
        final Reference<ImageView> imageViewRef = new WeakReference<>(imageView);

        // With useViewKey, repeated calls for one view share the key formed from the view's hash
        // code, and imageView must be non-null here. Otherwise the key is the current time plus a
        // random long, so each call is distinct.
        final String uri = useViewKey ? "" + imageView.hashCode() : "" + (System.currentTimeMillis() + mRandom.nextLong());
        // Because a NonViewAware is passed, the loader never touches the ImageView itself. The
        // listener below sets the bitmap.
        NonViewAware aware = new NonViewAware(uri, new ImageSize(SMALL_SIZE, SMALL_SIZE), ViewScaleType.CROP);

        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        try {
            // getInstance() here is the holder singleton, used only to fetch the shared
            // DisplayImageOptions.
            ImageLoader.getInstance().displayImage(trimmedUrl, aware, getInstance().getDisplayConfig(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the placeholder is set only while the view is still reachable and
                    // defaultResId is positive. The caller's listener is called either way.
                    if (imageViewRef.get() != null && defaultResId > 0) {
                        imageViewRef.get().setImageResource(defaultResId);
                    }
                    if (l != null) {
                        l.onLoadingFailed(trimmedUrl, view, failReason);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // This path runs when url was only whitespace. The view's image is cleared,
                    // and the caller's listener is not told.
                    if (TextUtils.isEmpty(trimmedUrl) && imageViewRef.get() != null) {
                        imageViewRef.get().setImageBitmap(null);
                        return;
                    }
                    if (bitmap == null) {
                        return;
                    }
                    if (imageViewRef.get() != null) {
                        // The bitmap is scaled to a square of cornerRadius × cornerRadius pixels
                        // and then rounded with that same radius. A radius of 60 gives a 60×60
                        // image. Bitmap.createScaledBitmap rejects a size of 0, so isRound needs
                        // cornerRadius > 0.
                        if (isRound) {
                            Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, cornerRadius, cornerRadius, false);
                            Bitmap roundBitmap = ImageTools.toRoundCorner(zoomBitmap, cornerRadius);
                            imageViewRef.get().setImageBitmap(roundBitmap);
                        } else {
                            // A successful load is not forwarded to the caller's listener; only
                            // failures reach l.
                            imageViewRef.get().setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            TMELog.e(TAG, "loadImageForViewGroup ImageLoader exception" + e.getMessage());
        }
    }

    /**
     * 以imageView为key显示图片
     * @param imageView
     * @param uri
     */
    public static void displayImageSync(String uri, final ImageView imageView) {
        // Takes the same path as the other overloads; the only change is that the view's hash code
        // is the request key.
        displayImage(uri, imageView, false, 0, 0, true);
    }


    /**
     * 显示图片
     * @param imageView
     */
    public static void displayImageWithFailedHolder(final String url, final TMEBaseImageView imageView,
                                                    final int failedHoderId) {
        // imageView must be non-null, because it is dereferenced before any check.
        if (TextUtils.isEmpty(url)) {
            if (imageView.getContext() == null) {
                return;
            }
            imageView.setImageResource(failedHoderId);
            return;
        }

        final String trimmedUrl = url.trim();
        final Reference<TMEBaseImageView> imageViewRef = new WeakReference<TMEBaseImageView>(imageView);

        // Passes defaultResId 0, so the placeholder is applied only by this listener's
        // onLoadingFailed, through its own weak reference.
        displayImage(trimmedUrl, imageView, false, 0, 0, false, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (imageViewRef == null) {
                    return;
                }
                TMEBaseImageView imageView = imageViewRef.get();
                if (imageView == null) {
                    return;
                }
                if (imageView.getContext() == null) {
                    return;
                }
                imageView.setImageResource(failedHoderId);
            }
        });
    }

    public static void loadImage(String url, final int width, final int height, ImageLoadingListener l) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String trimmedUrl = url.trim();

        // Random key and FIT_INSIDE scaling. The bitmap goes only to l, and no view is updated. An
        // empty URL or an uninitialised loader returns without calling l.
        final String uri = "" + (System.currentTimeMillis() + mRandom.nextLong());
        NonViewAware aware = new NonViewAware(uri, new ImageSize(width, height), ViewScaleType.FIT_INSIDE);

        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        try {
            ImageLoader.getInstance().displayImage(trimmedUrl, aware, getInstance().getDisplayConfig(), l);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void loadImage(String url,
                                 final ImageView.ScaleType scaleType, final int width,
                                 final int height, ImageLoadingListener l) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Unlike the overload above, this one passes the URL to the loader untrimmed.
        final String uri = "" + (System.currentTimeMillis() + mRandom.nextLong());
        // The scale type is mapped by fromImageView, so a null scale type falls back to CROP.
        NonViewAware aware = new NonViewAware(uri, new ImageSize(width,
                height), fromImageView(scaleType));

        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        try {
            ImageLoader.getInstance().displayImage(url, aware, getInstance().getDisplayConfig(), l);
        } catch (Exception e){
            e.printStackTrace();
            TMELog.e(TAG, "loadimage ImageLoader exception : " + e.getMessage());
        }
    }

    public static void loadImageCenterCorp(String url, final int width,
                                           final int height, final int corner, final int stickColor,
                                           final int stickWidth, final ImageLoadingListener l) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String trimmedUrl = url.trim();
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }

        // ImageLoader.loadImage decodes near width × height. The result is then center-cropped to
        // exactly that size and rounded and outlined when corner or stickWidth is positive.
        // Listeners get a null view. This call has no try block, so exceptions from the loader
        // reach the caller.
        ImageLoader.getInstance().loadImage(trimmedUrl, new ImageSize(width, height),
                getInstance().getDisplayConfig(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Bitmap map = ImageTools.centerCrop(loadedImage, width, height);
                        if (map != null && (corner > 0 || stickWidth > 0)) {
                            map = ImageTools.toRoundCorner(map, corner, stickWidth, stickColor);
                        }
                        if (l != null) {
                            l.onLoadingComplete(trimmedUrl, null, map);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        if (l != null) {
                            l.onLoadingFailed(trimmedUrl, null, failReason);
                        }
                    }
                });
    }

    public static void loadBackgroundUri(String imageUri, final int w, final int h, final View v) {
        loadBackgroundUri(imageUri, w, h, v, null);
    }

    public static void loadBackgroundUri(String imageUri, final int w, final int h, final View v, final SimpleImageLoadingListener l) {
        if (TextUtils.isEmpty(imageUri) || v == null) {
            return;
        }
        final Reference<View> viewRef = new WeakReference<>(v);
        loadImage(imageUri, w, h, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                // If the bitmap or the view is gone, the caller still gets onLoadingComplete with
                // the original bitmap. No background is set.
                final View v = viewRef.get();
                if (loadedImage == null || v == null) {
                    if (l != null) {
                        l.onLoadingComplete(imageUri, view, loadedImage);
                    }
                    return;
                }

                Bitmap temp = loadedImage;
                // With both w and h nonzero, the whole bitmap is drawn into a new w × h ARGB_8888
                // bitmap, which stretches it without keeping the aspect ratio: 400×200 into
                // 100×100 halves the width four times and the height twice. If either value is 0,
                // the bitmap is used as loaded.
                if (w != 0 && h != 0) {
                    temp = Bitmap.createBitmap(w, h, Bitmap.Config
                            .ARGB_8888);
                    Canvas canvas = new Canvas(temp);
                    Rect srcRect = new Rect(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                    Rect dstRect = new Rect(0, 0, temp.getWidth(), temp.getHeight());

                    canvas.drawBitmap(loadedImage, srcRect, dstRect, null);
                }
                final Drawable d = new BitmapDrawable(v.getContext().getResources(), temp);
                // setBackground is posted to the view's message queue rather than called directly
                // from the callback.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setBackground(d);
                    }
                });
                // The listener gets the unscaled bitmap, not the one used for the background.
                if (l != null) {
                    l.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                if (l != null) {
                    l.onLoadingFailed(imageUri, view, reason);
                }
            }
        });
    }

    public static void loadBackgroundUri(final int resId, int w, int h, View v) {
        if (v == null) {
            return;
        }
        // If StorageUtil has no local URI for the resource, nothing is loaded. Unlike
        // loadBackground, there is no fallback.
        String uri = StorageUtil.getLocalResUri(resId);
        if (uri != null) {
            loadBackgroundUri(uri, w, h, v);
        }
    }

    public static void loadBackground(final int resId, View v) {
        if (v == null) {
            return;
        }
        String uri = StorageUtil.getLocalResUri(resId);
        // Sizes of 0 keep the bitmap's own dimensions. Without a local URI, the resource is set
        // directly as the background.
        if (uri != null) {
            loadBackgroundUri(uri, 0, 0, v);
        } else {
            v.setBackgroundResource(resId);
        }

    }

    public static Drawable loadDrawableSync(Context context, int resId) {
        if (context == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            String resUri = StorageUtil.getLocalResUri(resId);
            // With no local URI, the drawable comes from the app resources. Otherwise the URI's
            // path is read as a file, and a missing file leaves the result null.
            if (resUri == null) {
                drawable = context.getResources().getDrawable(resId);
            } else {
                File f = new File(Uri.parse(resUri).getPath());
                if (f.exists()) {
                    drawable = Drawable.createFromPath(f.getAbsolutePath());
                }
            }
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
        return drawable;
    }

    public static void loadDrawable(final Context context, final int resId, final DrawableLoadingListener listener) {
        if (context == null) {
            return;
        }
        // loadDrawableSync runs on a ThreadPoolManager worker, and the result, which may be null,
        // is handed to the listener through MainTools.
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = loadDrawableSync(context, resId);
                MainTools.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(drawable);
                        }
                    }
                });
            }
        });
    }

    public void init(Context context) {
        try {
            File cache = StorageUtil.getImageCacheFile(context);
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    context);

            DisplayImageOptions displayImageOptions = createDefaultDisplayOptionsBuilder().build();

            // The loader uses 3 threads at priority NORM_PRIORITY - 2 (3), a 4 MB in-memory LRU
            // cache and a 128 MB disk LRU cache named by MD5. Tasks run in FIFO order. The
            // downloader's timeouts are 10 s to connect and 30 s to read.
            builder.threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                    .memoryCacheSize(4 * 1024 * 1024)
                    .diskCache(
                            new LruDiskCache(cache,
                                    new Md5FileNameGenerator(), 128L * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(displayImageOptions)
                    .imageDownloader(
                            new BaseImageDownloader(context, 10 * 1000, 30 * 1000));
            if (Configs.isDebug) {
                builder.writeDebugLogs();
            }
            ImageLoaderConfiguration localImageLoaderConfiguration = builder.build();
            // The shared ImageLoader is configured only once. Later init calls build a
            // configuration but only log, so their settings are not applied.
            if (ImageLoader.getInstance().isInited()) {
                TMELog.e(TAG, "ImageLoader has inited");
            } else {
                TMELog.e(TAG,"ImageLoader is initing");
                ImageLoader.getInstance().init(localImageLoaderConfiguration);
            }
        } catch (Exception e) {
            TMELog.e(TAG, "ImageLoader init failed : " + e.getMessage());
        }

    }

    public DisplayImageOptions getDisplayConfig() {
        // Not synchronized. Concurrent first calls may each build an options object, and the last
        // one assigned is kept.
        if (options == null) {
            options = createDefaultDisplayOptionsBuilder().build();
        }
        return options;
    }

    public void release() {
        try {
            // After destroy, the isInited checks in the load methods decide whether loads proceed,
            // so loading relies on init being called again.
            ImageLoader.getInstance().destroy();
            mInstance = null;
        } catch (Exception e) {
            TMELog.e(TAG, "ImageLoaderUitl unInit error : " + e.getMessage());
        }
    }

    /**
     * The FIT_* and CENTER_INSIDE types map to FIT_INSIDE. CENTER, CENTER_CROP, MATRIX and a null
     * type map to CROP.
     */
    private static ViewScaleType fromImageView(final ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return ViewScaleType.CROP;
        }
        switch (scaleType) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return ViewScaleType.FIT_INSIDE;

            case CENTER:
            case CENTER_CROP:
            default:
                return ViewScaleType.CROP;
        }
    }

    /**
     * Receives loadDrawable's result, which is null when neither a resource nor a file could be
     * loaded.
     */
    public interface DrawableLoadingListener {
        void onComplete(Drawable drawable);
    }
}
