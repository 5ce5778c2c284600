/*
 * Stores the three security questions a user picked, one per slot. Each getter and setter reads or
 * writes only its own slot.
 */
package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

/**
 * Uses the same JSON keys and SecurityQuestion entries as ChangeSecurityQuestions. UserProfile
 * serializes it under "securityQuestions".
 */
public class UserSelectedSecurityQuestions {
    /**
     * Method names say SecurityQuestionN, while the fields and keys say securityQuestionAnswerN.
     * The annotation keeps the key fixed if a field is renamed.
     */
    @SerializedName("securityQuestionAnswer1")
    private SecurityQuestion securityQuestionAnswer1;

    @SerializedName("securityQuestionAnswer2")
    private SecurityQuestion securityQuestionAnswer2;

    @SerializedName("securityQuestionAnswer3")
    private SecurityQuestion securityQuestionAnswer3;

    /**
     * Returns null until the slot is set directly or filled from JSON.
     */
    public SecurityQuestion getSecurityQuestion1() {
        return securityQuestionAnswer1;
    }

    public void setSecurityQuestion1(SecurityQuestion securityQuestionAnswer1) {
        this.securityQuestionAnswer1 = securityQuestionAnswer1;
    }

    public SecurityQuestion getSecurityQuestion2() {
        return securityQuestionAnswer2;
    }

    public void setSecurityQuestion2(SecurityQuestion securityQuestionAnswer2) {
        this.securityQuestionAnswer2 = securityQuestionAnswer2;
    }

    public SecurityQuestion getSecurityQuestion3() {
        return securityQuestionAnswer3;
    }

    public void setSecurityQuestion3(SecurityQuestion securityQuestionAnswer3) {
        this.securityQuestionAnswer3 = securityQuestionAnswer3;
    }
}
