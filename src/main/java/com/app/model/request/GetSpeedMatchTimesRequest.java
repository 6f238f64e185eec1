/*
 * Request carrying one int from value, set in the constructor.
 */
package com.app.model.request;

public class GetSpeedMatchTimesRequest {
    private int from;

    public GetSpeedMatchTimesRequest(int from) {
        this.from = from;
    }
}
