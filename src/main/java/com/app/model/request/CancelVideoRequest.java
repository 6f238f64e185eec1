/*
 * Request body naming a user, a video id and an int type, fixed at construction and exposed
 * through no getters.
 */
package com.app.model.request;

public class CancelVideoRequest {
    private String userId;
    private int videoId;
    private int type;

    public CancelVideoRequest(String userId, int videoId, int type) {
        this.userId = userId;
        this.videoId = videoId;
        this.type = type;
    }
}
