package com.app.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.YYApplication;

/**
 * Small string cache on SharedPreferences "image_cache": the session, the signed-in user's id and
 * avatar, the last uploaded image URL and per-user flags.
 */
public class ImageCacheManager {

    private static final ImageCacheManager instance = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return YYApplication.getInstance().getSharedPreferences("image_cache", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public String getLocalUserId() {
        return getString("localUserId");
    }

    public String getLocalUserAvatar() {
        return getString("localUserAvatar");
    }

    public String getSessionId() {
        return getString("sessionId");
    }

    public String getUploadImageUrl() {
        return getString("uploadImageUrl");
    }

    public void saveUploadImageUrl(String url) {
        putString("uploadImageUrl", url);
    }

    /** 1 hides the head menu. */
    public int getHeadMenuState() {
        return prefs().getInt("headMenuState", 0);
    }

    /** Fetches the image into the app image loader's cache. */
    public void preload(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        YYApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
