package com.att.app2.core.api.rest.data.UserProfiles.DuressPin;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a new duress pin, keyed like the alarm pin body.
 */
public class ChangeDuressPin {
    @SerializedName("newPin")
    private String newPin;
    @SerializedName("confirmPin")
    private String confirmPin;

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public void setConfirmNewPin(String confirmNewPin) {
        this.confirmPin = confirmNewPin;
    }
}
