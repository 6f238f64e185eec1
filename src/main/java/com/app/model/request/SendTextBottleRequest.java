/*
 * Text-only bottle request: a bottle id, the content and an int type, with no stream attached.
 */
package com.app.model.request;

public class SendTextBottleRequest {
    private String bottleId;
    private String content;
    private int type;

    public SendTextBottleRequest(String bottleId, String content, int type) {
        this.bottleId = bottleId;
        this.content = content;
        this.type = type;
    }
}
