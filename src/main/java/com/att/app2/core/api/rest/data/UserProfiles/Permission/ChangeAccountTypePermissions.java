/*
 * Gson-mapped body holding a user type string and boolean permission flags for an account; callers
 * fill it through setters only, as no getters exist, and Gson reads the fields when serializing.
 */
package com.att.app2.core.api.rest.data.UserProfiles.Permission;

import com.google.gson.annotations.SerializedName;

public class ChangeAccountTypePermissions {

    @SerializedName("enhancedSecurity")
    private boolean enhancedSecurity;

    @SerializedName("userType")
    private String userType;

    @SerializedName("addRemovePrograms")
    private boolean addRemovePrograms;

    @SerializedName("editAccounts")
    private boolean editAccounts;

    @SerializedName("createAccounts")
    private boolean createAccounts;

    @SerializedName("deleteAccounts")
    private boolean deleteAccounts;

    @SerializedName("quickLogin")
    private boolean quickLogin;

    /**
     * Public flag with no SerializedName; Gson still serializes non-transient fields by default
     * under their Java name, so it goes out as isChangeAccountType unless the Gson instance is set
     * to exclude it.
     */
    public boolean isChangeAccountType = false;

    public ChangeAccountTypePermissions() {
    }

    /**
     * The setIs prefixed setters write the plain fields; the JSON keys come from the annotations,
     * not the setter names.
     */
    public void setIsEnhancedSecurity(boolean enhancedSecurity) {
        this.enhancedSecurity = enhancedSecurity;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setIsAddRemovePrograms(boolean addRemovePrograms) {
        this.addRemovePrograms = addRemovePrograms;
    }

    public void setIsEditAccounts(boolean editAccounts) {
        this.editAccounts = editAccounts;
    }

    public void setIsCreateAccounts(boolean createAccounts) {
        this.createAccounts = createAccounts;
    }

    public void setIsDeleteAccounts(boolean deleteAccounts) {
        this.deleteAccounts = deleteAccounts;
    }

    public void setQuickLogin(boolean quickLogin) {
        this.quickLogin = quickLogin;
    }

}
