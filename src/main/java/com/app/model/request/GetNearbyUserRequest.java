/*
 * Request pairing a LocationInfo with a type given as a String, where the other requests in this
 * package use int types.
 */
package com.app.model.request;

import com.app.model.LocationInfo;

public class GetNearbyUserRequest {
    private LocationInfo locationInfo;
    private String type;

    public GetNearbyUserRequest(LocationInfo locationInfo, String type) {
        this.locationInfo = locationInfo;
        this.type = type;
    }
}
