package com.app.event;

/** Posted when the user greeted (sayHello) the user userId. */
public class SayHelloEvent {
    private String userId;
    private boolean sayHello;

    public SayHelloEvent(String userId, boolean sayHello) {
        this.userId = userId;
        this.sayHello = sayHello;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSayHello() {
        return sayHello;
    }
}
