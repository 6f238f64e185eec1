/*
 * Full profile of a signed-in user that extends UserBase with account, password, image, hobby and
 * disposition lists, and three int counters. AnswerTaQuestionActivity reads it back from an Intent
 * as a Serializable extra, so every field type it holds must stay serializable for that to work.
 */
package com.app.model;

import java.util.List;

public class User extends UserBase {
    private static final long serialVersionUID = 1L;
    private String account;
    private String password;
    private List<Image> listImage;
    private List<String> listHobby;
    private List<String> listDisposition;
    private int beanCurrencyCount;
    private int videoDiamondCount;
    private int isShowLoveInsurance;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Password and image list are the only fields of this class with setters; the others are
     * read-only.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public List<Image> getListImage() {
        return listImage;
    }

    public void setListImage(List<Image> listImage) {
        this.listImage = listImage;
    }

    public List<String> getListHobby() {
        return listHobby;
    }

    public List<String> getListDisposition() {
        return listDisposition;
    }

    public int getBeanCurrencyCount() {
        return beanCurrencyCount;
    }

    public int getVideoDiamondCount() {
        return videoDiamondCount;
    }

    public int getIsShowLoveInsurance() {
        return isShowLoveInsurance;
    }
}
