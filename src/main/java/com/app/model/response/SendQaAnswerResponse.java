/*
 * Serializable answer reply wrapping one HaveAnswer; AnswerTaQuestionActivity passes it to
 * SeeAnswerFragment.
 */
package com.app.model.response;

import com.app.model.HaveAnswer;
import java.io.Serializable;

public class SendQaAnswerResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private HaveAnswer haveAnswer;

    public HaveAnswer getHaveAnswer() {
        return haveAnswer;
    }
}
