/*
 * Read-only holder for three lists of security questions as Gson reads them, one list for each of
 * the keys questions1 to questions3.
 */
package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SecurityQuestionsSet {
    @SerializedName("questions1")
    private ArrayList<SecurityQuestion> questions1;

    @SerializedName("questions2")
    private ArrayList<SecurityQuestion> questions2;

    @SerializedName("questions3")
    private ArrayList<SecurityQuestion> questions3;

    /**
     * The getter names say QuestionsSet, while the fields and keys are questions1 to questions3.
     * Each getter returns the list object itself or null.
     */
    public ArrayList<SecurityQuestion> getQuestionsSet1() {
        return questions1;
    }

    public ArrayList<SecurityQuestion> getQuestionsSet2() {
        return questions2;
    }

    public ArrayList<SecurityQuestion> getQuestionsSet3() {
        return questions3;
    }
}
