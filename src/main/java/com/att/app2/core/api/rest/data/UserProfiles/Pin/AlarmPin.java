/*
 * Gson-mapped pin change body with a new pin, its confirmation and a newPassword field that no
 * accessor here touches.
 */
package com.att.app2.core.api.rest.data.UserProfiles.Pin;

import com.google.gson.annotations.SerializedName;

public class AlarmPin {

    @SerializedName("newPin")
    private String newPin;

    @SerializedName("newPassword")
    private String newPassword;

    @SerializedName("confirmPin")
    private String confirmPin;

    public AlarmPin() { }

    @Override
    public String toString() {
        // Leaves newPassword out of the output and prints both pin values.
        return "ChangePin{" +
                "newPin='" + newPin + '\'' +
                ", confirmPin='" + confirmPin + '\'' +
                '}';
    }

    /**
     * Writes the field mapped to the JSON key confirmPin.
     */
    public void setConfirmNewPin(String confirmNewPin) {
        this.confirmPin = confirmNewPin;
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }
}
