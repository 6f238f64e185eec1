/*
 * Request carrying one user id, set once in the constructor.
 */
package com.app.model.request;

public class GetMyTagNewRequest {
    private String userId;

    public GetMyTagNewRequest(String userId) {
        this.userId = userId;
    }
}
