package com.app.event;

public class EventRecordMicVol {
    public int vol;

    public EventRecordMicVol(int vol) {
        this.vol = vol;
    }
}
