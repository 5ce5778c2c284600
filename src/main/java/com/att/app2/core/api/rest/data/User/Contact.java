/*
 * Gson reads the five keys straight into the fields, and the accessors hand them back without
 * copying. A caller that edits the list returned by getContactInfos therefore edits this contact.
 */
package com.att.app2.core.api.rest.data.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a person: the logged-in user, a profile owner or an emergency contact (ordered by
 * order, 1 first).
 */
public class Contact {
    /**
     * The id is boxed, so a missing id stays null. A missing order reads as 0, which sorts before
     * the first contact at 1.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("order")
    private int order;
    @SerializedName("contactInfos")
    private ArrayList<ContactInfo> contactInfos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<ContactInfo> getContactInfos() {
        return contactInfos;
    }

    public void setContactInfos(ArrayList<ContactInfo> contactInfos) {
        this.contactInfos = contactInfos;
    }
}
