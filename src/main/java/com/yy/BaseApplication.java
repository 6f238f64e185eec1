/*
 * Keeps the running Application in a static field for global access and creates a single Volley
 * request queue from it on first use.
 */
package com.yy;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    /** The app's one Volley queue, made on first use. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application itself, so the queue does not depend on any activity.
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
