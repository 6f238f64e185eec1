/*
 * Serializable base profile used by list, match, visitor and sign-in results: id, nickname, int
 * gender code, image, distance text and a greeting flag.
 */
package com.app.model;

import java.io.Serializable;

public class UserBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickName;
    private int gender;
    private Image image;
    private String distance;
    /**
     * The greeting flag and the image have setters; every other field here is read-only.
     */
    private boolean sayHello;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isSayHello() {
        return sayHello;
    }

    public void setSayHello(boolean sayHello) {
        this.sayHello = sayHello;
    }
}
