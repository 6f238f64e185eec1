/*
 * Request holding a single int type, fixed when it is constructed.
 */
package com.app.model.request;

public class GetMatchUsersRequest {
    private int type;

    public GetMatchUsersRequest(int type) {
        this.type = type;
    }
}
