/*
 * Models a user profile that Gson reads and writes. The constructor seeds the contact with empty
 * ContactInfo entries chosen by user type. The email and phone accessors then find those entries
 * by matching their type against CONTACT_INFO_TYPES names, and read or write their values. First
 * and last name pass straight through to the Contact, and several is...Set checks report whether a
 * credential has a non-empty value.
 */
package com.att.app2.core.api.rest.data.UserProfiles;

import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.data.UserProfiles.Passcode.AlarmSecurityInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfile {
    @SerializedName("contact")
    private Contact contact = new Contact();

    @SerializedName("userType")
    private String userType;

    @SerializedName("mpsId")
    private String mpsId;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("userName")
    private String userName;
    /**
     * Has no getter; isPasswordSet only reports whether it is non-empty.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("securityQuestions")
    private UserSelectedSecurityQuestions userSelectedSecurityQuestions;

    /**
     * The JSON key is spelled customUSer. Gson matches keys case-sensitively, so a payload using
     * customUser would not fill this field.
     */
    @SerializedName("customUSer")
    private String customUser;

    @SerializedName("fullUser")
    private String fullUser;

    @SerializedName("guestUser")
    private String guestUser;

    @SerializedName("alarmSecurityInfo")
    private AlarmSecurityInfo alarmSecurityInfo;

    /**
     * Public and unannotated, so Gson maps it under its field name isDuressPINSet. No method of
     * this class reads or writes it.
     */
    public boolean isDuressPINSet = false;

    private BillingAddress billingAddress;

    @SerializedName("temperatureUnitPreference")
    private String temperatureUnitPreference;

    @SerializedName("addRemovePrograms")
    private boolean addRemovePrograms = false;

    @SerializedName("editAccounts")
    private boolean editAccounts = false;

    @SerializedName("createAccounts")
    private boolean createAccounts = false;

    @SerializedName("deleteAccounts")
    private boolean deleteAccounts = false;

    @SerializedName("enhancedSecurity")
    private boolean enhancedSecurity = false;

    @SerializedName("quickLogin")
    private boolean quickLogin = false;

    @SerializedName("hasAlarmPin")
    private boolean hasAlarmPin = false;

    @SerializedName("permissions")
    private ArrayList<String> permissions;

    /**
     * Builds the default contact list in a fixed order. For "MASTER" the list holds a PHONE_CELL
     * entry marked primary, then a PHONE_WORK entry that is not primary, then an EMAIL entry; any
     * other type gets the EMAIL entry only. The match is case-sensitive, so "master" gets email
     * only, and a null argument throws NullPointerException. The argument is not stored in
     * userType.
     */
    public UserProfile(String userType) {
        ArrayList<ContactInfo> contactInfos = new ArrayList<>();

        ContactInfo emailContactInfo = new ContactInfo();
        emailContactInfo.setType(CONTACT_INFO_TYPES.EMAIL.name());

        if (userType.equals("MASTER")) {

            //Create contact info for phone types -- Not needed for secondary users
            ContactInfo contactCell = new ContactInfo();
            contactCell.setType(CONTACT_INFO_TYPES.PHONE_CELL.name());
            contactCell.setPrimary(true);

            ContactInfo contactWork = new ContactInfo();
            contactWork.setType(CONTACT_INFO_TYPES.PHONE_WORK.name());
            contactWork.setPrimary(false);

            contactInfos.add(contactCell);
            contactInfos.add(contactWork);
        }

        contactInfos.add(emailContactInfo);
        contact.setContactInfos(contactInfos);

        ArrayList<SecurityQuestion> securityQuestions = new ArrayList<>();
    }

    public BillingAddress getBillingAddress() {return billingAddress;}

    public void setBillingAddress(BillingAddress billingAddress) {this.billingAddress = billingAddress;}

    public String getFirstName() {
        return contact.getFirstName();
    }

    public void setFirstName(String firstName) {
        contact.setFirstName(firstName);
    }

    public String getLastName() {
        return contact.getLastName();
    }

    public void setLastName(String lastName) {
        contact.setLastName(lastName);
    }

    /**
     * Returns the value of the first entry whose type is EMAIL, or "" when there is none. An entry
     * with a null type throws NullPointerException, because equals is called on the type.
     */
    public String getEmail() {
        for (ContactInfo contactInfo : getContact().getContactInfos()) {
            if (contactInfo.getType().equals(CONTACT_INFO_TYPES.EMAIL.name())) {
                return contactInfo.getValue();
            }
        }
        return "";
    }

    /**
     * Writes only the first EMAIL entry and does nothing if there is none, so it cannot add an
     * email to a contact that lacks one.
     */
    public void setEmail(String email) {
        for (ContactInfo contactInfo : getContact().getContactInfos()) {
            if (contactInfo.getType().equals(CONTACT_INFO_TYPES.EMAIL.name())) {
                contactInfo.setValue(email);
                break;
            }
        }
    }

    /**
     * The primary phone is whichever entry has type PHONE_CELL; the entry's primary flag is not
     * checked. A non-master profile built by the constructor has no such entry, so this returns
     * "".
     */
    public String getPrimaryPhone() {
        for (ContactInfo contactInfo : getContact().getContactInfos()) {
            if (contactInfo.getType().equals(CONTACT_INFO_TYPES.PHONE_CELL.name())) {
                return contactInfo.getValue();
            }
        }
        return "";
    }

    /**
     * Also marks the PHONE_CELL entry primary. If there is no such entry, as for a non-master
     * profile, the call changes nothing.
     */
    public void setPrimaryPhone(String phone) {
        for (ContactInfo contactInfo : getContact().getContactInfos()) {
            if (contactInfo.getType().equals(CONTACT_INFO_TYPES.PHONE_CELL.name())) {
                contactInfo.setPrimary(true);
                contactInfo.setValue(phone);
                break;
            }
        }
    }

    public String getSecondaryPhone() {
        for (ContactInfo contactInfo : getContact().getContactInfos()) {
            if (contactInfo.getType().equals(CONTACT_INFO_TYPES.PHONE_WORK.name())) {
                return contactInfo.getValue();
            }
        }
        return "";
    }

    /**
     * Changes only the value; the PHONE_WORK entry's primary flag stays as it was.
     */
    public void setSecondaryPhone(String phone) {
        for (ContactInfo contactInfo : getContact().getContactInfos()) {
            if (contactInfo.getType().equals(CONTACT_INFO_TYPES.PHONE_WORK.name())) {
                contactInfo.setValue(phone);
                break;
            }
        }
    }

    /**
     * Strips a trailing dot and any zeros after it: "123.0", "123.00" and "123." all become "123",
     * while "123.05" and "1200" stay unchanged. Null stays null.
     */
    public String getUuid() {
        return uuid != null ? uuid.replaceAll("\\.0*$", "") : null;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public UserSelectedSecurityQuestions getUserSelectedSecurityQuestion() {
        return userSelectedSecurityQuestions;
    }

    public void setUserSelectedSecurityQuestions(UserSelectedSecurityQuestions userSelectedSecurityQuestions) {
        this.userSelectedSecurityQuestions = userSelectedSecurityQuestions;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAlarmSecurityInfo(AlarmSecurityInfo alarmSecurityInfo) {
        this.alarmSecurityInfo = alarmSecurityInfo;
    }

    /**
     * These boolean accessors use getIs and setIs names, unlike isQuickLogin and isHasAlarmPin.
     */
    public boolean getIsEnhancedSecurity() {
        return this.enhancedSecurity;
    }

    public void setIsEnhancedSecurity(boolean enhancedSecurity) {
        this.enhancedSecurity = enhancedSecurity;
    }

    public boolean isQuickLogin() {
        return this.quickLogin;
    }

    public void setQuickLogin(boolean quickLogin) {
        this.quickLogin = quickLogin;
    }

    public boolean isHasAlarmPin() {
        return this.hasAlarmPin;
    }

    public void setHasAlarmPin(boolean hasAlarmPin) {
        this.hasAlarmPin = hasAlarmPin;
    }

    public boolean getIsAddRemovePrograms() {
        return this.addRemovePrograms;
    }

    public void setIsAddRemovePrograms(boolean addRemovePrograms) {
        this.addRemovePrograms = addRemovePrograms;
    }

    public boolean getIsEditAccounts() {
        return this.editAccounts;
    }

    public void setIsEditAccounts(boolean editAccounts){
        this.editAccounts = editAccounts;
    }

    public boolean getIsCreateAccounts() {
        return this.createAccounts;
    }

    public void setIsCreateAccounts(boolean createAccounts){
        this.createAccounts = createAccounts;
    }

    public boolean getIsDeleteAccounts() {
        return this.deleteAccounts;
    }

    public void setIsDeleteAccounts(boolean deleteAccounts) {
        this.deleteAccounts = deleteAccounts;
    }

    /**
     * When alarmSecurityInfo is set, a missing nested info or new PIN counts as not set.
     */
    public boolean isAlarmPINSet(){
        return this.alarmSecurityInfo != null && alarmSecurityInfo.getAlarmSecurityInfo() != null
                && alarmSecurityInfo.getAlarmSecurityInfo().getNewPin() != null
                && alarmSecurityInfo.getAlarmSecurityInfo().getNewPin().length() > 0;
    }

    /**
     * True only for a non-null, non-empty userName; whitespace such as " " counts as set.
     */
    public boolean isUserIdSet(){
        return this.userName != null && userName.length()>0;
    }

    /**
     * Same rule as isUserIdSet, applied to password.
     */
    public boolean isPasswordSet() {
        return this.password != null && password.length() > 0;
    }


    public String getTemperatureUnitPreference() {
        return this.temperatureUnitPreference;
    }

    public void setTemperatureUnitPreference(String temperatureUnitPreference) {this.temperatureUnitPreference = temperatureUnitPreference; }

    /**
     * Accessors compare ContactInfo.type with these constants' name() strings, so EMAIL matches
     * the text "EMAIL". Renaming a constant changes the text that is matched and stored.
     */
    public enum CONTACT_INFO_TYPES {
        VOICE,
        PHONE_CELL,
        EMAIL,
        PHONE_WORK,
        VOICE_LANDLINE
    }


}
