/*
 * Image bottle request holding a bottle id, text content, an int type, a from value and the image
 * stream.
 */
package com.app.model.request;

import java.io.InputStream;

public class SendImgBottleRequest {
    private String bottleId;
    private String content;
    private int type;
    /**
     * Marked transient, so Java serialization and any serializer that honors the modifier leave
     * the stream out of the body.
     */
    private transient InputStream image;
    private int from;

    public SendImgBottleRequest(String bottleId, String content, int type, InputStream image, int from) {
        this.bottleId = bottleId;
        this.content = content;
        this.type = type;
        this.image = image;
        this.from = from;
    }
}
