/*
 * Reply with two int values, checkIcon and isMatch, returned as stored.
 */
package com.app.model.response;

public class TurnSignResponse {
    private int checkIcon;
    private int isMatch;

    public int getCheckIcon() {
        return checkIcon;
    }

    public int getIsMatch() {
        return isMatch;
    }
}
