/*
 * Request carrying only an int type, set once in the constructor.
 */
package com.app.model.request;

public class CheckIsPayRequest {
    private int type;

    public CheckIsPayRequest(int type) {
        this.type = type;
    }
}
