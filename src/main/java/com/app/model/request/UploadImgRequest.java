/*
 * Image upload body with an int type, a file name, a from string and the image stream.
 */
package com.app.model.request;

import java.io.InputStream;

public class UploadImgRequest {
    private int type;
    /**
     * Marked transient, so the stream is left out of field-based serialization.
     */
    private transient InputStream image;
    private String fileName;
    private String from;

    public UploadImgRequest(int type, InputStream image, String fileName, String from) {
        this.type = type;
        this.image = image;
        this.fileName = fileName;
        this.from = from;
    }
}
