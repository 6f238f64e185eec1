/*
 * Carries the three ids that AnswerTaQuestionActivity sends when an answer button is tapped: the
 * user, the question and the chosen answer.
 */
package com.app.model.request;

public class SendQaAnswerRequest {
    private String userId;
    private String questionId;
    private String answerId;

    public SendQaAnswerRequest(String userId, String questionId, String answerId) {
        this.userId = userId;
        this.questionId = questionId;
        this.answerId = answerId;
    }
}
