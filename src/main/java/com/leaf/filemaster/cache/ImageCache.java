package com.leaf.filemaster.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * A memory cache of thumbnails by key, bounded by the bytes of the bitmaps it holds.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    private static ImageCache sInstance;

    private ImageCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * The shared cache; maxBytes counts only when the first call creates it.
     */
    public static synchronized ImageCache getInstance(int maxBytes) {
        if (sInstance == null) {
            sInstance = new ImageCache(maxBytes);
        }
        return sInstance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
