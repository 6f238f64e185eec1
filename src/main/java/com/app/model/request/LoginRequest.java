/*
 * Sign-in body that holds the account and password as given, with no getters.
 */
package com.app.model.request;

public class LoginRequest {
    private String account;
    private String password;

    public LoginRequest(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
