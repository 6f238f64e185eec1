/*
 * Video-call start request: callee and sponsor ids, an int type, a from value and a needPassword
 * int, all fixed in the constructor.
 */
package com.app.model.request;

public class SponsorVideoRequest {
    private String userId;
    private String sponsorId;
    private int type;
    private int from;
    private int needPassword;

    public SponsorVideoRequest(String userId, String sponsorId, int type, int from, int needPassword) {
        this.userId = userId;
        this.sponsorId = sponsorId;
        this.type = type;
        this.from = from;
        this.needPassword = needPassword;
    }
}
