package com.app.receiver;

import android.content.Intent;

import com.app.YYApplication;

/** Broadcasts video call intents (e.g. cancel the invite) on the app context. */
public class VideoReceiver {

    public static void send(Intent intent) {
        YYApplication.getInstance().sendBroadcast(intent);
    }
}
