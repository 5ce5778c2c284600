package com.att.app2.core.api.rest.data.UserProfiles.Password;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for changing the password. A null currentPassword is left out of the JSON.
 */
public class ChangePassword {
    @SerializedName("currentPassword")
    private String currentPassword;
    @SerializedName("newPassword")
    private String newPassword;
    @SerializedName("confirmPassword")
    private String confirmPassword;

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
