/*
 * Carries a device's configuration as Gson parses it from JSON: control capabilities, default
 * controls and states, native default states, event name lists, rule events and actions, a device
 * group and a display value. Gson fills the fields by their serialized keys through reflection.
 * The setters let callers replace the controls, default controls, default state, event list and
 * display afterwards. Getters return the stored lists themselves, so a caller's changes to a
 * returned list show up in this object.
 */
package com.att.app2.core.api.rest.data.Device.DeviceConfig;

import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleAction;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleEvent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceConfig {
    @SerializedName("controls")
    private ArrayList<Capability> capabilities;

    /**
     * Serialized as "defaultControl"; the field name and both of its accessors use the spelling
     * defaultContol.
     */
    @SerializedName("defaultControl")
    private ArrayList<String> defaultContol;

    @SerializedName("defaultState")
    private ArrayList<String> defaultState;

    @SerializedName("nativeDefaultState")
    private ArrayList<String> nativeDefaultState;

    @SerializedName("adlEventList")
    private ArrayList<String> adlEventList;

    @SerializedName("ruleEvents")
    private ArrayList<RuleEvent> ruleEvents;

    @SerializedName("ruleActions")
    private ArrayList<RuleAction> ruleActions;

    @SerializedName("deviceGroup")
    private String deviceGroup;

    @SerializedName("display")
    private String display;

    /**
     * No-argument constructor; every field stays null until Gson or a setter assigns it.
     */
    public DeviceConfig(){}

    /**
     * Leaves out nativeDefaultState, deviceGroup, ruleEvents and ruleActions, so a printed config
     * does not show them.
     */
    @Override
    public String toString() {
        return "DeviceConfig{" +
                "defaultContol=" + defaultContol +
                ", capabilities=" + capabilities +
                ", defaultState='" + defaultState + '\'' +
                ", adlEventList=" + adlEventList +
                ", display=" + display +
                '}';
    }

    public void setAdlEventList(ArrayList<String> events){
        adlEventList = events;
    }

    public ArrayList<RuleAction> getRuleActions() {
        return ruleActions;
    }

    public ArrayList<Capability> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(ArrayList<Capability> cap){
        // Stores the caller's list itself, so later edits to that list change this config.
        this.capabilities = cap;
    }

    public ArrayList<String> getDefaultContol() {
        return defaultContol;
    }

    public void setDefaultContol(ArrayList<String> contrlos){
        this.defaultContol = contrlos;
    }

    public ArrayList<String> getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(ArrayList<String> defualtState){
        // clone makes a shallow copy, so later changes to the caller's list do not reach this
        // object, though the String elements are shared; a null argument throws
        // NullPointerException.
        this.defaultState = (ArrayList<String>)(defualtState.clone());
    }

    public ArrayList<RuleEvent> getRuleEvents() {
        return ruleEvents;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public ArrayList<String> getNativeDefaultState() {
        return nativeDefaultState;
    }

    public String getDeviceGroup() {
        return deviceGroup;
    }
}
