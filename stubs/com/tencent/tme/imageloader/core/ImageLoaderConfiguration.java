// Stand-in for Tencent's image loader library (outside code): loader-wide settings.
package com.tencent.tme.imageloader.core;

import android.content.Context;

import com.tencent.tme.imageloader.cache.disc.impl.ext.LruDiskCache;
import com.tencent.tme.imageloader.cache.memory.impl.LruMemoryCache;
import com.tencent.tme.imageloader.core.assist.QueueProcessingType;
import com.tencent.tme.imageloader.core.download.BaseImageDownloader;

public class ImageLoaderConfiguration {
    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final LruMemoryCache memoryCache;
    final LruDiskCache diskCache;
    final DisplayImageOptions defaultDisplayImageOptions;
    final BaseImageDownloader downloader;
    final boolean writeLogs;

    private ImageLoaderConfiguration(Builder b) {
        context = b.context;
        threadPoolSize = b.threadPoolSize;
        threadPriority = b.threadPriority;
        memoryCache = b.memoryCache != null ? b.memoryCache : new LruMemoryCache(b.memoryCacheSize);
        diskCache = b.diskCache;
        defaultDisplayImageOptions = b.defaultDisplayImageOptions != null
                ? b.defaultDisplayImageOptions : new DisplayImageOptions.Builder().build();
        downloader = b.downloader != null ? b.downloader : new BaseImageDownloader(b.context);
        writeLogs = b.writeLogs;
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private LruMemoryCache memoryCache;
        private int memoryCacheSize = 4 * 1024 * 1024;
        private LruDiskCache diskCache;
        private DisplayImageOptions defaultDisplayImageOptions;
        private BaseImageDownloader downloader;
        private boolean writeLogs;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder memoryCache(LruMemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder diskCache(LruDiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        /** Tasks always run in the order they come (the only order callers ask for). */
        public Builder tasksProcessingOrder(QueueProcessingType type) {
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            this.defaultDisplayImageOptions = options;
            return this;
        }

        public Builder imageDownloader(BaseImageDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder writeDebugLogs() {
            this.writeLogs = true;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
