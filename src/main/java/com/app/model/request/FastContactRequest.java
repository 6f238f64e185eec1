/*
 * Request body with a target user id and an int type, fixed at construction.
 */
package com.app.model.request;

public class FastContactRequest {
    private String userId;
    private int type;

    public FastContactRequest(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }
}
