/*
 * Request naming the user whose questions AnswerTaQuestionActivity loads in onCreate.
 */
package com.app.model.request;

public class GetQaQuestionRequest {
    private String userId;

    public GetQaQuestionRequest(String userId) {
        this.userId = userId;
    }
}
