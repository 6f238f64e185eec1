/*
 * Reduced form of SeekFateResponse that holds just the UserBase in userView and isPay.
 */
package com.app.model.response;

import com.app.model.UserBase;

public class SeekFateResponse2 {
    private UserBase userView;
    private int isPay;

    public UserBase getUserView() {
        return userView;
    }

    public int getIsPay() {
        return isPay;
    }
}
