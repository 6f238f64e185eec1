package com.app.model;

import java.io.Serializable;

public class HaveAnswer implements Serializable {
    private static final long serialVersionUID = 1L;
    private QaAnswer taAnswer;
    private QaAnswer myAnswer;

    public QaAnswer getTaAnswer() {
        return taAnswer;
    }

    public QaAnswer getMyAnswer() {
        return myAnswer;
    }
}
