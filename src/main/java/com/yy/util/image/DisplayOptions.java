/*
 * Builds Volley ImageListeners that fill an ImageView. One form takes resource ids and uses
 * Volley's own helper. The other takes bitmaps: a response without a bitmap shows the default, and
 * an error shows the error bitmap.
 */
package com.yy.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/** Listeners that put a loaded image into a view, with a default shown meanwhile and an image for errors. */
public class DisplayOptions {

    public static ImageListener getImageListener(ImageView view, int defaultImg, int errorImg) {
        return ImageLoader.getImageListener(view, defaultImg, errorImg);
    }

    public static ImageListener getImageListener(final ImageView view, final Bitmap defaultImg, final Bitmap errorImg) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                // Volley's immediate answer for an uncached image has no bitmap, so the default
                // shows until the real image arrives.
                view.setImageBitmap(container.getBitmap() != null ? container.getBitmap() : defaultImg);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                view.setImageBitmap(errorImg);
            }
        };
    }
}
