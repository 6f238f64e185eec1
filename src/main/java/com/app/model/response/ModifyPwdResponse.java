/*
 * Result reply with an int isSucceed code and a message string.
 */
package com.app.model.response;

public class ModifyPwdResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
