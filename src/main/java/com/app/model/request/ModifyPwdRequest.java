/*
 * Password-change body carrying the old and new password strings unchanged.
 */
package com.app.model.request;

public class ModifyPwdRequest {
    private String oldPwd;
    private String newPwd;

    public ModifyPwdRequest(String oldPwd, String newPwd) {
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }
}
