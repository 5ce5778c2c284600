/*
 * Gson-mapped body carrying a new passcode and its confirmation under the JSON keys newPasscode
 * and confirmPasscode; both values are set through setters and are read only by serialization or
 * toString.
 */
package com.att.app2.core.api.rest.data.UserProfiles.Passcode;

import com.google.gson.annotations.SerializedName;

public class AlarmPassCode {

    @SerializedName("newPasscode")
    private String newPassCode;

    @SerializedName("confirmPasscode")
    private String confirmPassCode;

    public AlarmPassCode() { }

    public void setConfirmPassCode(String confirmNewPin) {
        this.confirmPassCode = confirmNewPin;
    }

    public void setNewPassCode(String newPin) {
        this.newPassCode = newPin;
    }

    @Override
    public String toString() {
        // Prints both passcode values as they are, under the label ChangePassCode.
        return "ChangePassCode {" +
                "newPassCode='" + newPassCode + '\'' +
                ", confirmPassCode='" + confirmPassCode + '\'' +
                '}';
    }
}
