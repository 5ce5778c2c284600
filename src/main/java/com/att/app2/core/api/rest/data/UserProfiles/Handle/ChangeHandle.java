/*
 * Gson-mapped request body that carries a new handle and the current password; the password has a
 * setter but no getter, and toString masks it.
 */
package com.att.app2.core.api.rest.data.UserProfiles.Handle;

import com.google.gson.annotations.SerializedName;

public class ChangeHandle {

    @SerializedName("currentPassword")
    private String currentPassword;

    @SerializedName("newHandle")
    private String newHandle;

    public ChangeHandle() { }

    @Override
    public String toString() {
        // Prints a fixed mask in place of currentPassword, so logging this object does not show
        // the password.
        return "ChangeHandle{" +
                "newHandle='" + newHandle + '\'' +
                ", currentPassword='***'" +
                '}';
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewHandle() {
        return newHandle;
    }

    public void setNewHandle(String newHandle) {
        this.newHandle = newHandle;
    }
}
