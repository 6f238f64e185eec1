package com.app.event;

/** A finished recording: timeLength in seconds, auto when the maximum length ended it. */
public class EventRecordComplete {
    public String filePath;
    public String fileName;
    public int timeLength;
    public boolean auto;

    public EventRecordComplete(String filePath, String fileName, int timeLength, boolean auto) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.timeLength = timeLength;
        this.auto = auto;
    }
}
