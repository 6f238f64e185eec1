/*
 * Match reply carrying three int time values, an int isPay value and the matched UserBase;
 * SeekFateResponse2 carries only the user and isPay.
 */
package com.app.model.response;

import com.app.model.UserBase;

public class SeekFateResponse {
    private int allTime;
    private int randomTime;
    private int fixedTime;
    private int isPay;
    private UserBase user;

    public int getAllTime() {
        return allTime;
    }

    public int getRandomTime() {
        return randomTime;
    }

    public int getFixedTime() {
        return fixedTime;
    }

    public int getIsPay() {
        return isPay;
    }

    public UserBase getUser() {
        return user;
    }
}
