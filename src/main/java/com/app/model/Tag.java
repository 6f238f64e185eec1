/*
 * Serializable label with a single read-only text string, used in the lists of
 * GetMyTagNewResponse.
 */
package com.app.model;

import java.io.Serializable;

public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text;

    public String getText() {
        return text;
    }
}
