/*
 * Routes every register, unregister and post through EventBus's default instance, so all callers
 * share one bus.
 */
package com.app.util;

import de.greenrobot.event.EventBus;

/** The app's event bus: EventBus's default bus; subscribers use onEventMainThread(X). */
public class ActivityCallbackManager {

    private static final ActivityCallbackManager instance = new ActivityCallbackManager();

    public static ActivityCallbackManager getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        // The check avoids registering a subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
