/*
 * Builds one request queue and one image loader, created by the first getVolleySingleton call and
 * shared after that. The loader's in-memory cache is an LRU keyed by URL, and its budget is
 * counted in bitmap bytes.
 */
package com.nortavo.android.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.android.volley.toolbox.Volley;

/**
 * 应用内共用的 Volley 请求队列和图片加载器（带内存缓存）。
 */
public class VolleySingleton {

    private static VolleySingleton volleySingleton;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // Passes the application context, so the static instance keeps no reference to the calling
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // 最多占用可用内存的八分之一，按图片字节数计算
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes per row times rows, so the maxMemory/8 limit compares bytes with
                    // bytes; for example, a 100x100 ARGB_8888 bitmap counts as 40000.
                    return value.getRowBytes() * value.getHeight();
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
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (volleySingleton == null) {
            volleySingleton = new VolleySingleton(context);
        }
        return volleySingleton;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
