/*
 * Gson-mapped description of a rule event: its labels, type, comparison and companion and duration
 * values, plus flags for whether quantity, duration, "any" and "and" apply. Fields are filled by
 * Gson reflection from the JSON keys named in each annotation. After parsing, only durationValue
 * and companionValue can be changed, through their setters; every other field stays as read.
 */
package com.att.app2.core.api.rest.data.DyamicDescriptor;

import com.google.gson.annotations.SerializedName;

public class RuleEvent
{
    @SerializedName("eventLabel")
    private String  eventLabel;
    @SerializedName("durationValue")
    private String  durationValue;
    @SerializedName("durationLabel")
    private String  durationLabel;
    @SerializedName("type")
    private String  type;
    @SerializedName("supportsQuantity")
    private boolean supportsQuantity;
    @SerializedName("supportsDuration")
    private boolean supportsDuration;
    @SerializedName("supportsAny")
    private boolean supportsAny;
    @SerializedName("supportsAnd")
    private boolean supportsAnd;
    @SerializedName("uiLabel")
    private String  uiLabel;
    @SerializedName("companionValue")
    private String  companionValue;
    @SerializedName("companionLabel")
    private String  companionLabel;
    @SerializedName("comparison")
    private String  comparison;
    @SerializedName("oidLabel")
    private String  oidLabel;

    public String getEventLabel()
    {
        return eventLabel;
    }

    public String getDurationValue()
    {
        return durationValue;
    }

    /**
     * Overwrites the parsed duration value in place, so every holder of this same instance sees
     * the new value.
     */
    public void setDurationValue(String durationValue)
    {
        this.durationValue = durationValue;
    }

    public String getUiLabel()
    { return uiLabel; }

    public boolean isSupportsAnd()
    { return supportsAnd; }

    public boolean isSupportsAny()
    { return supportsAny; }

    /**
     * Prints only some fields; supportsAny, supportsAnd, the companion fields, comparison and
     * oidLabel are left out.
     */
    @Override
    public String toString()
    { return "RuleEvent{" + "eventLabel='" + eventLabel + '\'' + ", durationValue='" + durationValue + '\'' + ", durationLabel='" + durationLabel + '\'' + ", type='" + type + '\'' + ", supportsQuantity=" + supportsQuantity + ", supportsDuration=" + supportsDuration + ", uiLabel='" + uiLabel + '\'' + '}'; }

    public boolean isSupportsDuration()
    { return supportsDuration; }

    public boolean isSupportsQuantity()
    { return supportsQuantity; }

    public String getType()
    { return type; }

    public String getDurationLabel()
    { return durationLabel; }

    public String getCompanionValue()
    {
        return companionValue;
    }

    /**
     * Like setDurationValue, one of only two mutators, and it changes this shared instance in
     * place.
     */
    public void setCompanionValue(String companionValue)
    {
        this.companionValue = companionValue;
    }

    public String getCompanionLabel()
    { return companionLabel; }

    public String getComparison()
    {
        return comparison;
    }

    public String getOidLabel()
    { return oidLabel; }
}
