/*
 * Builds the list of device videos on a background thread and hands it back on the main thread,
 * storing it in the shared static field. An optional content observer repeats the load whenever
 * the video store changes. Each video takes two queries: its row from the videos table, then its
 * thumbnail looked up by video id.
 */
package com.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.volley.Response;
import com.app.YYApplication;
import com.app.model.BaseVideoBean;

import java.util.ArrayList;
import java.util.List;

/** The device's videos from the MediaStore, with thumbnail path and duration (ms). */
public class VideoManager {

    /**
     * Replaced, never edited in place, by loadVideos on the main thread; empty until the first
     * load finishes.
     */
    public static List<BaseVideoBean> videos = new ArrayList<BaseVideoBean>();

    /** Queries the MediaStore off the main thread, keeps the list in videos and answers on the main thread. */
    public static void loadVideos(final Response.Listener<List<BaseVideoBean>> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, so overlapping loads can finish in any order and the
        // last one to post wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BaseVideoBean> list = query(YYApplication.getInstance());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        videos = list;
                        listener.onResponse(list);
                    }
                });
            }
        }).start();
    }

    /** When the device's videos change, reloads them and then sends handler an empty message. */
    public static void registerObserver(Context context, final Handler handler) {
        // Passing the handler to the observer makes onChange run on that handler's thread; true
        // also watches descendant URIs.
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        loadVideos(new Response.Listener<List<BaseVideoBean>>() {
                            @Override
                            public void onResponse(List<BaseVideoBean> response) {
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }
                });
    }

    private static List<BaseVideoBean> query(Context context) {
        List<BaseVideoBean> list = new ArrayList<BaseVideoBean>();
        // The projection order sets the indexes read below: 0 id, 1 file path, 2 duration in ms;
        // newest added come first.
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list rather than an error.
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            BaseVideoBean bean = new BaseVideoBean();
            bean.setPath(c.getString(1));
            bean.setDuration(String.valueOf(c.getLong(2)));
            // One extra query per video; a video with no thumbnail row keeps its thumbnail path
            // unset.
            Cursor t = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{String.valueOf(c.getLong(0))}, null);
            if (t != null) {
                if (t.moveToFirst()) {
                    bean.setThumbPath(t.getString(0));
                }
                t.close();
            }
            list.add(bean);
        }
        c.close();
        return list;
    }
}
