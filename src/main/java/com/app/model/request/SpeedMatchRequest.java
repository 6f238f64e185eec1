/*
 * Request holding one int from value, fixed at construction.
 */
package com.app.model.request;

public class SpeedMatchRequest {
    private int from;

    public SpeedMatchRequest(int from) {
        this.from = from;
    }
}
