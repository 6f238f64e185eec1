/*
 * Question list reply; AnswerTaQuestionActivity treats a null or empty list as a user with no
 * questions.
 */
package com.app.model.response;

import com.app.model.QaQuestion;
import java.util.ArrayList;

public class GetQaQuestionResponse {
    private ArrayList<QaQuestion> listQuestion;

    public ArrayList<QaQuestion> getListQuestion() {
        return listQuestion;
    }
}
