/*
 * One selectable answer, with the id that is sent back when it is chosen and the text shown on its
 * button.
 */
package com.app.model;

import java.io.Serializable;

public class QaAnswer implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
