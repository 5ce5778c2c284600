/*
 * Holds three security question entries, one per slot, that Gson maps to the keys
 * securityQuestionAnswer1 to securityQuestionAnswer3. Each slot is read and written on its own,
 * and a slot that is never set stays null.
 */
package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

public class ChangeSecurityQuestions {
    @SerializedName("securityQuestionAnswer1")
    private SecurityQuestion securityQuestionAnswer1;

    @SerializedName("securityQuestionAnswer2")
    private SecurityQuestion securityQuestionAnswer2;

    @SerializedName("securityQuestionAnswer3")
    private SecurityQuestion securityQuestionAnswer3;

    public SecurityQuestion getSecurityQuestionAnswer1() {
        return securityQuestionAnswer1;
    }

    public void setSecurityQuestionAnswer1(SecurityQuestion securityQuestionAnswer1) {
        this.securityQuestionAnswer1 = securityQuestionAnswer1;
    }

    public SecurityQuestion getSecurityQuestionAnswer2() {
        return securityQuestionAnswer2;
    }

    public void setSecurityQuestionAnswer2(SecurityQuestion securityQuestionAnswer2) {
        this.securityQuestionAnswer2 = securityQuestionAnswer2;
    }

    public SecurityQuestion getSecurityQuestionAnswer3() {
        return securityQuestionAnswer3;
    }

    public void setSecurityQuestionAnswer3(SecurityQuestion securityQuestionAnswer3) {
        this.securityQuestionAnswer3 = securityQuestionAnswer3;
    }

    /**
     * Labels itself "PostQuestions" rather than with the class name. Each SecurityQuestion is
     * printed through its own toString.
     */
    @Override
    public String toString() {
        return "PostQuestions{" +
            "securityQuestionAnswer1=" + securityQuestionAnswer1 +
            ", securityQuestionAnswer2=" + securityQuestionAnswer2 +
            ", securityQuestionAnswer3=" + securityQuestionAnswer3 +
            '}';
    }
}
