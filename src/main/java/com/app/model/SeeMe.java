/*
 * One visitor entry: the visiting user's base profile plus an int greeting flag, which is the only
 * field here that can be changed after creation.
 */
package com.app.model;

import java.io.Serializable;

public class SeeMe implements Serializable {
    private static final long serialVersionUID = 1L;
    private UserBase userBase;
    private int isSayHello;

    public UserBase getUserBase() {
        return userBase;
    }

    public int getIsSayHello() {
        return isSayHello;
    }

    public void setIsSayHello(int isSayHello) {
        this.isSayHello = isSayHello;
    }
}
