package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

/**
 * A security question and, when one is being set, its answer. Profiles return only the question.
 */
public class SecurityQuestion {
    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
