package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

/**
 * Uses the same JSON keys as ChangeSecurityQuestions but holds Question objects. UserProfile
 * serializes it under "securityQuestions".
 */
public class UserSelectedSecurityQuestions {
    @SerializedName("securityQuestionAnswer1")
    private Question securityQuestionAnswer1;

    @SerializedName("securityQuestionAnswer2")
    private Question securityQuestionAnswer2;

    @SerializedName("securityQuestionAnswer3")
    private Question securityQuestionAnswer3;

    /**
     * The accessor names drop "Answer" from the keys. Each getter returns null when its slot is
     * absent.
     */
    public Question getSecurityQuestion1() {
        return securityQuestionAnswer1;
    }

    public void setSecurityQuestion1(Question securityQuestionAnswer1) {
        this.securityQuestionAnswer1 = securityQuestionAnswer1;
    }

    public Question getSecurityQuestion2() {
        return securityQuestionAnswer2;
    }

    public void setSecurityQuestion2(Question securityQuestionAnswer2) {
        this.securityQuestionAnswer2 = securityQuestionAnswer2;
    }

    public Question getSecurityQuestion3() {
        return securityQuestionAnswer3;
    }

    public void setSecurityQuestion3(Question securityQuestionAnswer3) {
        this.securityQuestionAnswer3 = securityQuestionAnswer3;
    }
}
