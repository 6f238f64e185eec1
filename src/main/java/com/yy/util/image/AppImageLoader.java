/*
 * Volley's ImageLoader with an LRU bitmap cache sized to an eighth of the heap, plus shaping after
 * loading. Every public loadImage funnels into load, which maps its arguments to a single radius.
 * load then wraps the caller's listener and hands it either Volley's container unchanged or a new
 * container holding a circle or rounded-corner copy. Shaping runs on every response, cache hits
 * included, because the cache keeps the bitmaps as Volley decoded them.
 */
package com.yy.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** The app's Volley image loader: an in-memory cache, and round or round-cornered images on request. */
public class AppImageLoader extends ImageLoader {

    public AppImageLoader(RequestQueue queue) {
        super(queue, new ImageCache() {
            // Capacity is counted in bytes through sizeOf, so with a 256 MB heap the cache holds
            // up to 32 MB of bitmaps before evicting the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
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
        // Hand each image over as soon as it is decoded instead of batching them for 100 ms.
        setBatchedResponseDelay(0);
    }

    /** round: the image is cut to a circle. */
    public void loadImage(String url, ImageListener listener, int width, int height, boolean round) {
        // true becomes radius -1, which load draws as a circle; false becomes 0, which leaves the
        // image unchanged.
        load(url, listener, width, height, round ? -1 : 0);
    }

    public void loadImage(String url, ImageListener listener, int width, int height, float cornerRadius) {
        load(url, listener, width, height, cornerRadius);
    }

    /** round: the image gets corners of the given radius (pixels). */
    public void loadImage(String url, ImageListener listener, int width, int height, boolean round, int radius) {
        // When round is false the radius is ignored and the image stays as loaded.
        load(url, listener, width, height, round ? radius : 0);
    }

    /** radius < 0: circle, 0: as loaded, > 0: that corner radius. */
    private void load(String url, final ImageListener listener, int width, int height, final float radius) {
        get(url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                Bitmap bitmap = container.getBitmap();
                // Volley's immediate answer for an image not yet loaded has no bitmap. It passes
                // through as is so the caller can show its placeholder.
                if (bitmap == null || radius == 0) {
                    listener.onResponse(container, isImmediate);
                } else {
                    Bitmap shaped = radius < 0 ? BitmapUtil.toRoundBitmap(bitmap) : roundCorners(bitmap, radius);
                    // The shaped copy goes into a fresh container with the same request URL,
                    // leaving the original container's bitmap (the one cached) untouched.
                    listener.onResponse(new ImageContainer(shaped, container.getRequestUrl(), null, null), isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, width, height);
    }

    /**
     * Fills a same-size ARGB_8888 rounded rectangle through a clamped shader of the bitmap, so the
     * area outside each corner arc stays transparent.
     */
    private static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
