/*
 * One question with its id, type, text and answer list; AnswerTaQuestionActivity makes one button
 * per answer and sends the question id with the chosen answer's id.
 */
package com.app.model;

import java.io.Serializable;
import java.util.List;

public class QaQuestion implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String text;
    private List<QaAnswer> listAnswer;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public List<QaAnswer> getListAnswer() {
        return listAnswer;
    }
}
