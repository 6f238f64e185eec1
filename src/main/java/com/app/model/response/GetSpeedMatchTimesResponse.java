/*
 * Reply carrying a single int times count, returned as stored.
 */
package com.app.model.response;

public class GetSpeedMatchTimesResponse {
    private int times;

    public int getTimes() {
        return times;
    }
}
