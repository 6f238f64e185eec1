/*
 * Same shape as IsHaveAgencyResponse: one int status code.
 */
package com.app.model.response;

public class IsHaveServiceResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
