package com.app.event;

public class NearbyMenuClose {
    public boolean close;

    public NearbyMenuClose(boolean close) {
        this.close = close;
    }
}
