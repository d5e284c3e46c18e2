// Stand-in for Tencent's image loader library (outside code): loads an URI on a pool, decodes it to the target size,
// caches it in memory and on disk, shows it and calls the listener on the main thread.
package com.tencent.tme.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.imageloader.core.assist.FailReason;
import com.tencent.tme.imageloader.core.assist.ImageSize;
import com.tencent.tme.imageloader.core.assist.ViewScaleType;
import com.tencent.tme.imageloader.core.imageaware.ImageAware;
import com.tencent.tme.imageloader.core.imageaware.ImageViewAware;
import com.tencent.tme.imageloader.core.imageaware.NonViewAware;
import com.tencent.tme.imageloader.core.listener.ImageLoadingListener;
import com.tencent.tme.imageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static volatile ImageLoader instance;

    protected ImageLoaderConfiguration configuration;
    private ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Target id → URI of the load it waits for; a newer load for the same target cancels the older one. */
    private final Map<Integer, String> targets = new ConcurrentHashMap<>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    protected ImageLoader() {
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.configuration == null) {
            this.configuration = configuration;
            final int priority = configuration.threadPriority;
            executor = new ThreadPoolExecutor(configuration.threadPoolSize, configuration.threadPoolSize, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
                        Thread t = new Thread(r, "tme-imageloader");
                        t.setDaemon(true);
                        t.setPriority(priority);
                        return t;
                    });
        }
    }

    public boolean isInited() {
        return configuration != null;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, new ImageViewAware(imageView), null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, new ImageViewAware(imageView), options, listener);
    }

    public void loadImage(String uri, ImageSize targetImageSize, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, new NonViewAware(uri, targetImageSize, ViewScaleType.CROP), options, listener);
    }

    public void displayImage(final String uri, final ImageAware aware, DisplayImageOptions options, ImageLoadingListener listener) {
        checkConfiguration();
        if (aware == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
        }
        final ImageLoadingListener l = listener != null ? listener : new SimpleImageLoadingListener();
        final DisplayImageOptions opts = options != null ? options : configuration.defaultDisplayImageOptions;
        final View view = aware.getWrappedView();

        if (TextUtils.isEmpty(uri)) {
            targets.remove(aware.getId());
            l.onLoadingStarted(uri, view);
            if (opts.imageResForEmptyUri != 0) {
                aware.setImageDrawable(configuration.context.getResources().getDrawable(opts.imageResForEmptyUri));
            } else {
                aware.setImageDrawable(null);
            }
            l.onLoadingComplete(uri, view, null);
            return;
        }

        final String memoryKey = uri + "_" + aware.getWidth() + "x" + aware.getHeight();
        targets.put(aware.getId(), memoryKey);
        l.onLoadingStarted(uri, view);
        Bitmap cached = opts.cacheInMemory ? configuration.memoryCache.get(memoryKey) : null;
        if (cached != null && !cached.isRecycled()) {
            targets.remove(aware.getId());
            aware.setImageBitmap(cached);
            l.onLoadingComplete(uri, view, cached);
            return;
        }
        if (opts.imageResOnLoading != 0) {
            aware.setImageDrawable(configuration.context.getResources().getDrawable(opts.imageResOnLoading));
        }
        final ImageLoaderConfiguration config = configuration;
        executor.execute(() -> {
            Bitmap bitmap = null;
            FailReason failReason = null;
            try {
                bitmap = decode(config, uri, opts, aware);
                if (bitmap == null) {
                    failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                }
            } catch (OutOfMemoryError e) {
                failReason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
            } catch (Exception e) {
                failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
            }
            if (config.writeLogs) {
                Log.d(TAG, "load " + uri + (failReason == null ? " ok" : " failed: " + failReason.getType()));
            }
            final Bitmap result = bitmap;
            final FailReason reason = failReason;
            mainHandler.post(() -> {
                if (!memoryKey.equals(targets.get(aware.getId()))) {
                    l.onLoadingCancelled(uri, view);
                    return;
                }
                targets.remove(aware.getId());
                if (reason != null) {
                    if (opts.imageResOnFail != 0) {
                        aware.setImageDrawable(config.context.getResources().getDrawable(opts.imageResOnFail));
                    }
                    l.onLoadingFailed(uri, view, reason);
                    return;
                }
                if (opts.cacheInMemory) {
                    config.memoryCache.put(memoryKey, result);
                }
                aware.setImageBitmap(result);
                l.onLoadingComplete(uri, view, result);
            });
        });
    }

    private static Bitmap decode(ImageLoaderConfiguration config, String uri, DisplayImageOptions opts, ImageAware aware) throws Exception {
        byte[] data = null;
        String scheme = Uri.parse(uri).getScheme();
        boolean remote = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        if (remote && opts.cacheOnDisk && config.diskCache != null) {
            File file = config.diskCache.get(uri);
            if (file == null) {
                try (InputStream in = config.downloader.getStream(uri)) {
                    file = config.diskCache.save(uri, in);
                }
            }
            try (InputStream in = new FileInputStream(file)) {
                data = readAll(in);
            }
        } else {
            try (InputStream in = config.downloader.getStream(uri)) {
                data = readAll(in);
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, aware.getWidth(), aware.getHeight(),
                aware.getScaleType());
        return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
    }

    private static int sampleSize(int srcW, int srcH, int targetW, int targetH, ViewScaleType type) {
        int sample = 1;
        if (srcW <= 0 || srcH <= 0 || targetW <= 0 || targetH <= 0) {
            return sample;
        }
        if (type == ViewScaleType.FIT_INSIDE) {
            while (srcW / (sample * 2) >= targetW || srcH / (sample * 2) >= targetH) {
                sample *= 2;
            }
        } else {
            while (srcW / (sample * 2) >= targetW && srcH / (sample * 2) >= targetH) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void cancelDisplayTask(View view) {
        targets.remove(System.identityHashCode(view));
    }

    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (configuration != null) {
            configuration.memoryCache.clear();
        }
        targets.clear();
        configuration = null;
    }

    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
    }
}
