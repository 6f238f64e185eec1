/*
 * Request carrying one user id, set once in the constructor.
 */
package com.app.model.request;

public class TurnSignRequest {
    private String userId;

    public TurnSignRequest(String userId) {
        this.userId = userId;
    }
}
