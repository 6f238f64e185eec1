package com.app.model;

import java.io.Serializable;

public class BaseVideoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String path;
    private String thumbPath;
    private String duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
