/*
 * Same shape as CheckIsPayResponse: an int isPay value and a pay link.
 */
package com.app.model.response;

public class FastContactResponse {
    private int isPay;
    private String payUrl;

    public int getIsPay() {
        return isPay;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
