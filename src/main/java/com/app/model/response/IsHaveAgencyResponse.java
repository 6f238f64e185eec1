/*
 * Reply with one int status code, read through its getter.
 */
package com.app.model.response;

public class IsHaveAgencyResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
