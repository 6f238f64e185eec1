/*
 * Greeting request naming the target user id and an int from value.
 */
package com.app.model.request;

public class SayHelloRequest {
    private String userId;
    private int from;

    public SayHelloRequest(String userId, int from) {
        this.userId = userId;
        this.from = from;
    }
}
