/*
 * Speed-match reply holding an int checkIcon value and the matched UserBase in userView.
 */
package com.app.model.response;

import com.app.model.UserBase;

public class SpeedMatchResponse {
    private int checkIcon;
    private UserBase userView;

    public int getCheckIcon() {
        return checkIcon;
    }

    public UserBase getUserView() {
        return userView;
    }
}
