package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Cache layer for {@link Bitmap}. Default size of the cache is 6mb
 */
public class BitmapCache {

    /**
     * A single shared cache, created when the class loads.
     */
    public static BitmapCache instance = new BitmapCache();

    private int cacheSize = 6 * 1024 * 1024; // 6Mb
    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // Capacity counts bytes, since sizeOf returns each bitmap's byte count, for a 6 MB total.
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Returns a {@link Bitmap} from the cache or null
     *
     * @param key for the bitmap
     * @return cached bitmap or null
     */
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    /**
     * Puts the {@link Bitmap} into the cache store
     *
     * @param key for the bitmap
     * @param bmp bitmap to cache
     */
    public void putBitmap(String key, Bitmap bmp) {
        // Replaces any bitmap stored under the same key and evicts least recently used entries
        // when over size. A null key or bitmap throws.
        cache.put(key, bmp);
    }
}
