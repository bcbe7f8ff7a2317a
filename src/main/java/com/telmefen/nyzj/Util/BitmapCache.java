/*
 * Volley image cache that keeps decoded bitmaps in memory, keyed by URL, with least-recently-used
 * eviction.
 */
package com.telmefen.nyzj.Util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/*
 * Volley图片内存缓存
 * */
public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * Static, so every BitmapCache instance shares one cache. Its limit is 8 MiB counted in bitmap
     * bytes; a 480x800 ARGB_8888 image takes 1,536,000 bytes, a bit under a fifth.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
