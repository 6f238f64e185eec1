package com.app.model;

import java.io.Serializable;

public class Image implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imageUrl;
    private String thumbnailUrl;
    private int isMain;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getIsMain() {
        return isMain;
    }
}
