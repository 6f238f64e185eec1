/*
 * Video-call start reply: int state, video id, a URL, usable time, a no-password state, a
 * continue-buy link and a message, all read-only.
 */
package com.app.model.response;

public class SponsorVideoResponse {
    /**
     * Every field is returned as stored, so an int that was never set reads as 0 and an unset
     * string reads as null.
     */
    private int state;
    private int videoId;
    private String url;
    private int usableTime;
    private int noPwdState;
    private String continueBuyUrl;
    private String msg;

    public int getState() {
        return state;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public int getUsableTime() {
        return usableTime;
    }

    public int getNoPwdState() {
        return noPwdState;
    }

    public String getContinueBuyUrl() {
        return continueBuyUrl;
    }

    public String getMsg() {
        return msg;
    }
}
