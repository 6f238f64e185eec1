/*
 * Sign-in reply holding the full User profile and a session id string.
 */
package com.app.model.response;

import com.app.model.User;

public class LoginResponse {
    private User user;
    private String sessionId;

    public User getUser() {
        return user;
    }

    public String getSessionId() {
        return sessionId;
    }
}
