package com.yy.media;

import android.media.MediaPlayer;

/** Hears the player of a MediaPlayerActivity. */
public interface PlaySoundListener extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Puts the playing UI back to its idle look. */
    void rebackDefaultStatus();
}
