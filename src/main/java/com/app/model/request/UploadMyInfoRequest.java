/*
 * Profile update body: from is fixed at construction, while the hobby and disposition id lists are
 * optional and are set afterwards through their setters.
 */
package com.app.model.request;

import java.util.List;

public class UploadMyInfoRequest {
    private String from;
    /**
     * Stays null unless its setter is called.
     */
    private List<Integer> listHobby;
    private List<Integer> listDisposition;

    public UploadMyInfoRequest(String from) {
        this.from = from;
    }

    public void setListHobby(List<Integer> listHobby) {
        this.listHobby = listHobby;
    }

    public void setListDisposition(List<Integer> listDisposition) {
        this.listDisposition = listDisposition;
    }
}
