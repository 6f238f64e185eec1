/*
 * Plays sounds through a single MediaPlayer field. play() first releases any earlier player, then
 * builds a new one, forwards its completion and error events to the optional PlaySoundListener,
 * and starts it. The last path is kept so that reStart() can replay it, and onDestroy() frees the
 * player.
 */
package com.app.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.yy.media.PlaySoundListener;

/** A screen that plays one sound at a time (a file, URL or "file:///android_asset/..." path). */
public class MediaPlayerActivity extends YYBaseActivity {

    private static final String ASSET = "file:///android_asset/";

    private MediaPlayer player;
    private PlaySoundListener playSoundListener;
    private String path;

    public void setPlaySoundListener(PlaySoundListener listener) {
        this.playSoundListener = listener;
    }

    public void play(String path) {
        // The path is stored before setup begins, so reStart can retry a path even when its
        // playback failed.
        this.path = path;
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playSoundListener != null) {
                    playSoundListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener this returns false, so MediaPlayer treats the error as
                // unhandled and calls the completion listener.
                return playSoundListener != null && playSoundListener.onError(mp, what, extra);
            }
        });
        try {
            if (path.startsWith(ASSET)) {
                AssetFileDescriptor fd = getAssets().openFd(path.substring(ASSET.length()));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(path);
            }
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (playSoundListener != null) {
                playSoundListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // The listener is told to reset its state even when nothing was playing; the player itself
        // is kept, not released.
        if (playSoundListener != null) {
            playSoundListener.rebackDefaultStatus();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Plays the last path again from its start. */
    public void reStart() {
        if (path != null) {
            play(path);
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
