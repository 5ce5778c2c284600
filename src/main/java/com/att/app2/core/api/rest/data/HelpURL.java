/*
 * Holds help-page URLs for each app topic as Gson reads them, one string per JSON key, and picks
 * one by title. findUrl checks a fixed series of fields in order and returns the first non-null
 * URL whose lowercased text contains the title. If none matches, it returns the general URL. It
 * returns null when the title is empty or when nothing matches and general is absent.
 */
package com.att.app2.core.api.rest.data;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

public class HelpURL {
    /**
     * The fields have no initializers, so a topic missing from the JSON stays null; findUrl skips
     * null fields.
     */
    @SerializedName("program")
    String program;
    @SerializedName("cannedrules")
    String cannedRules;
    @SerializedName("createPin")
    String createPin;
    @SerializedName("account")
    String account;
    @SerializedName("bypass")
    String bypass;
    @SerializedName("accountSuspended")
    String accountSuspended;
    @SerializedName("appointments")
    String appointments;
    @SerializedName("defaultPrograms")
    String defaultPrograms;
    @SerializedName("orders")
    String orders;
    @SerializedName("user_profiles")
    String userProfiles;
    @SerializedName("general")
    String general;
    @SerializedName("permissions")
    String permissions;
    @SerializedName("contactus")
    String contactus;
    @SerializedName("cameraArchive")
    String cameraArchive;
    @SerializedName("devices")
    String devices;
    @SerializedName("system_offline")
    String systemOffline;
    @SerializedName("emergencyContacts")
    String emergencyContacts;

    public String getAppointments() {
        return this.appointments;
    }

    public String getContactus() {
        return this.contactus;
    }

    public String getProgram() {
        return this.program;
    }

    /**
     * Returns the same program field as getProgram.
     */
    public String getPrograms() {
        return this.program;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public String getAccount() {
        return this.account;
    }

    public String getOrders() {
        return this.orders;
    }

    public String getDevices() {
        return this.devices;
    }

    public String getUserProfiles() {
        return this.userProfiles;
    }

    public String getSystemOffline() {
        return this.systemOffline;
    }

    public String getDefaultPrograms() {
        return this.defaultPrograms;
    }

    public String getCannedRules() {
        return this.cannedRules;
    }

    public String getAccountSuspended() {
        return this.accountSuspended;
    }

    public String getGeneral() {
        return this.general;
    }

    public String getEmergencyContacts() {
        return this.emergencyContacts;
    }

    public String getBypass() { return this.bypass; }

    public String getCreatePin() { return this.createPin; }

    public String getCameraArchive() { return this.cameraArchive; }

    /**
     * Compares each lowercased URL against the title as given, so the title must already be
     * lowercase to match. For example, with bypass holding text that ends in /bypass, title bypass
     * returns it, but title Bypass does not.
     */
    public String findUrl(String title) {
        String url = null;

        // StringUtils.isEmpty is true for both null and the empty string, so either returns null
        // at once.
        if (StringUtils.isEmpty(title)) return url;

        // Order decides ties: the first field whose text contains the title wins. A title of
        // camera returns appointments ahead of cameraArchive if both URLs contain camera.
        if (appointments != null && appointments.toLowerCase().contains(title))
            return appointments;

        if (cameraArchive != null && cameraArchive.toLowerCase().contains(title))
            return cameraArchive;

        if (createPin != null && createPin.toLowerCase().contains(title))
            return createPin;

        if (bypass != null && bypass.toLowerCase().contains(title))
            return bypass;

        if (emergencyContacts != null && emergencyContacts.toLowerCase().contains(title))
            return emergencyContacts;

        if (cannedRules != null && cannedRules.toLowerCase().contains(title))
            return cannedRules;

        if (accountSuspended != null && accountSuspended.toLowerCase().contains(title))
            return accountSuspended;

        if (defaultPrograms != null && defaultPrograms.toLowerCase().contains(title))
            return defaultPrograms;

        if (systemOffline != null && systemOffline.toLowerCase().contains(title))
            return systemOffline;

        if (userProfiles != null && userProfiles.toLowerCase().contains(title))
            return userProfiles;

        if (orders != null && orders.toLowerCase().contains(title))
            return orders;

        if (devices != null && devices.toLowerCase().contains(title))
            return devices;

        if (account != null && account.toLowerCase().contains(title))
            return account;

        if (permissions != null && permissions.toLowerCase().contains(title))
            return permissions;

        if (program != null && program.toLowerCase().contains(title))
            return program;

        if (orders != null && orders.toLowerCase().contains(title))
            return orders;

        if (userProfiles != null && userProfiles.toLowerCase().contains(title))
            return userProfiles;

        if (contactus != null && contactus.toLowerCase().contains(title))
            return contactus;

        // Reached only when no earlier field matched; general is returned whatever the title was.
        if (general != null)
            return general;

        // Null here means no field matched and general is absent.
        return url;
    }
}
