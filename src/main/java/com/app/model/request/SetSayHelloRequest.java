/*
 * Request carrying the greeting text to store, set once in the constructor.
 */
package com.app.model.request;

public class SetSayHelloRequest {
    private String content;

    public SetSayHelloRequest(String content) {
        this.content = content;
    }
}
