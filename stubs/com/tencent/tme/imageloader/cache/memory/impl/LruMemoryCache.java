// Stand-in for Tencent's image loader library (outside code): bitmaps kept in memory up to a byte budget.
package com.tencent.tme.imageloader.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruMemoryCache {
    private final LruCache<String, Bitmap> cache;

    public LruMemoryCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public boolean put(String key, Bitmap value) {
        cache.put(key, value);
        return true;
    }

    public void clear() {
        cache.evictAll();
    }
}
