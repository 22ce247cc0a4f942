/*
 * Fetches pictures by URL on a shared pool of four background threads. A picture comes back either
 * at once from a static cache or later through an ImageCallback run on the main thread.
 * loadDrawable first asks getCached; on a miss it queues loadImageFromUrl, stores a successful
 * result in the cache under the URL, then posts the result to the callback. Every Drawable handed
 * out passes through share, so callers never hold the cached instance itself.
 */
package com.uu.microblog.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from the net off the UI thread. Loaded pictures stay in a cache shared by all
 * loaders (most callers make a new loader per row), held softly so memory pressure can free
 * them.
 */
public class AsyncImageLoader {

    /**
     * Keyed by the exact URL string; every read and write synchronizes on the map because loader
     * threads and the UI thread use it at the same time.
     */
    private static final Map<String, SoftReference<Drawable>> imageCache =
            new HashMap<String, SoftReference<Drawable>>();
    /**
     * Threads are daemons, so queued downloads never keep the process alive; with four threads
     * busy, a fifth request waits in the pool's queue.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(4,
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AsyncImageLoader");
                    t.setDaemon(true);
                    return t;
                }
            });

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public AsyncImageLoader() {
    }

    /**
     * Returns the picture of imageUrl at once if it is cached. Otherwise returns null, loads it
     * in the background and hands it (null on failure) to callback on the UI thread.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        Drawable cached = getCached(imageUrl);
        if (cached != null) {
            return cached;
        }
        // Built on the main looper rather than the caller's, so the callback reaches the UI thread
        // even when loadDrawable is called from another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        pool.execute(new Runnable() {
            public void run() {
                final Drawable drawable = loadImageFromUrl(imageUrl);
                // A failed load is not cached, so the next call for the same URL tries the network
                // again.
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.imageLoaded(share(drawable), imageUrl);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Drawable getCached(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        synchronized (imageCache) {
            SoftReference<Drawable> ref = imageCache.get(imageUrl);
            Drawable d = ref == null ? null : ref.get();
            // A reference the garbage collector has cleared is dropped, so the map does not keep
            // dead entries for URLs that are asked for again.
            if (ref != null && d == null) {
                imageCache.remove(imageUrl);
            }
            return share(d);
        }
    }

    // Each view gets its own Drawable over the shared bitmap (a Drawable keeps one owner's bounds).
    private static Drawable share(Drawable d) {
        if (d != null && d.getConstantState() != null) {
            return d.getConstantState().newDrawable();
        }
        return d;
    }

    /**
     * Runs on the calling thread and blocks; it never reads or fills the cache.
     */
    public static Drawable loadImageFromUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Waits at most 10 s to connect and 20 s between reads; a timeout lands in the catch
            // and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            try {
                return Drawable.createFromStream(in, "src");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
