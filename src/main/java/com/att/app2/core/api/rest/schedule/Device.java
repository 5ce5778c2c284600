/*
 * Gson model of one device inside a schedule time, pairing its ids with the actions applied to it;
 * the setters let the app build an entry before serializing it.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A device entry of a schedule time, with the actions to apply to it.
 */
public class Device {
    @SerializedName("id")
    private String id;
    @SerializedName("dguid")
    private String dguid;
    /**
     * The field is public and also reachable through getActions and setActions, so the list can be
     * replaced either way.
     */
    @SerializedName("actions")
    public ArrayList<Action> actions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDguid() {
        return dguid;
    }

    public void setDguid(String dguid) {
        this.dguid = dguid;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }
}
