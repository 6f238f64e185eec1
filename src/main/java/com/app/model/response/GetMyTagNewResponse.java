/*
 * Tag reply with two ArrayList<Tag> fields, listLabel and listSetLabel, each returned by
 * reference.
 */
package com.app.model.response;

import com.app.model.Tag;
import java.util.ArrayList;

public class GetMyTagNewResponse {
    private ArrayList<Tag> listLabel;
    private ArrayList<Tag> listSetLabel;

    public ArrayList<Tag> getListLabel() {
        return listLabel;
    }

    public ArrayList<Tag> getListSetLabel() {
        return listSetLabel;
    }
}
