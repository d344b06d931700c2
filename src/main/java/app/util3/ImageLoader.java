/*
 * Loads a bitmap for a key through a chain of loaders and keeps results from cacheable loaders in
 * a shared map. A LoadTask checks the cache, otherwise asks each loader in turn until one returns
 * a non-null bitmap, stores it when that loader is cacheable, then hands it to the callback. Cache
 * reads and writes synchronize on the map itself.
 */
package app.util3;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.logging.AppLogger;

/**
 * Loads bitmaps through a list of loaders, caching results of cacheable loaders.
 */
public class ImageLoader<T> {

    public static class CachedBitmap {
        public Bitmap bitmap;
        public boolean cacheable;

        public CachedBitmap(Bitmap bitmap, boolean cacheable) {
            this.bitmap = bitmap;
            this.cacheable = cacheable;
        }
    }

    /**
     * Single-thread executor, so tasks handed to it run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Unbounded key-to-CachedBitmap map; nothing in this class removes entries.
     */
    public final Map cache = new HashMap();
    public BitmapLoader[] loaders;

    public ImageLoader(BitmapLoader[] bitmapLoaders) {
        this.loaders = bitmapLoaders;
    }

    public CachedBitmap getCached(Object key) {
        synchronized (cache) {
            return (CachedBitmap) cache.get(key);
        }
    }

    public class LoadTask implements Runnable {
        public Object key;
        public BitmapCallback callback;

        public LoadTask(Object key, BitmapCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void run() {
            CachedBitmap cached = getCached(key);
            if (cached == null) {
                // A loader that throws is logged and skipped so the next one still gets a chance;
                // a null result also moves on.
                for (BitmapLoader bitmapLoader : loaders) {
                    try {
                        Bitmap bitmap = bitmapLoader.decode(key);
                        if (bitmap != null) {
                            cached = new CachedBitmap(bitmap, bitmapLoader.isCacheable());
                            break;
                        }
                    } catch (Throwable error) {
                        AppLogger.log.error(String.format("Error while loading bitmap: %s", error));
                    }
                }
                if (cached != null && cached.cacheable) {
                    synchronized (cache) {
                        cache.put(key, cached);
                    }
                }
            }
            // The callback runs on whichever thread runs this task and is skipped when every
            // loader gave nothing.
            if (callback != null && cached != null && cached.bitmap != null) {
                callback.onBitmapLoaded(key, cached.bitmap);
            }
        }
    }

    public interface BitmapLoader<T> {
        Bitmap decode(T key);

        boolean isCacheable();
    }

}
