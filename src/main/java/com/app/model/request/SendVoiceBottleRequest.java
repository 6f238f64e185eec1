/*
 * Voice bottle request holding the audio stream together with its duration and its byte length.
 */
package com.app.model.request;

import java.io.InputStream;

public class SendVoiceBottleRequest {
    private String bottleId;
    private int type;
    /**
     * Marked transient, so the stream stays out of field-based serialization; timeLength and
     * fileLength describe it and travel with the body.
     */
    private transient InputStream voice;
    private int timeLength;
    private long fileLength;

    public SendVoiceBottleRequest(String bottleId, int type, InputStream voice, int timeLength, long fileLength) {
        this.bottleId = bottleId;
        this.type = type;
        this.voice = voice;
        this.timeLength = timeLength;
        this.fileLength = fileLength;
    }
}
