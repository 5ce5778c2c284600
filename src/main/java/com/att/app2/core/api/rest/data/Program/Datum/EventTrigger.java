/*
 * Maps a trigger object to and from JSON through @SerializedName keys. The fields cover type,
 * event label, device guid and type, duration and frequency, duration and oid label and value
 * pairs, a companion label and value, and a comparison. The companion label is reachable under two
 * names: getCompanionOID/setCompanionOID and getCompanionLabel/setCompanionLabel both read or
 * write companionLabel. clone builds a new trigger holding the same field values, so the copy can
 * change without touching the original.
 */
package com.att.app2.core.api.rest.data.Program.Datum;

import com.google.gson.annotations.SerializedName;

public class EventTrigger
{
    /** -------------------------------------------------
     *  fields for the Event trigger object
     */

    @SerializedName("type")			private String type;
    @SerializedName("eventLabel") 	private String eventLabel;
    @SerializedName("dguid") 		private String dguid; // Device GUID
    @SerializedName("dtype") 		private String dtype;
    /**
     * Both are boxed, so a key missing from the JSON leaves the field null; unboxing either one
     * without a check throws.
     */
    @SerializedName("duration") 	private Integer duration;
    @SerializedName("frequency") 	private Integer frequency;
    @SerializedName("durationLabel")private String durationLabel;
    @SerializedName("durationValue")private String durationValue;
    /**
     * Neither field has a setter and only oidValue has a getter, so they are filled by Gson from
     * the JSON or, in clone, by direct field access.
     */
    @SerializedName("oidLabel") 	private String oidLabel;
    @SerializedName("oidValue") 	private String oidValue;
    /**
     * Comments aside, this field backs both the CompanionOID and CompanionLabel accessor pairs.
     */
    @SerializedName("companionLabel")private String companionLabel;   // Companion Object ID
    @SerializedName("companionValue")private String companionValue;   // Companion Object ID
    @SerializedName("comparison")    private String comparison; // trigger Comparison


    /** -------------------------------------------------------------
     * implemented getters/setters for the Program.Datum.EventTrigger.
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }


    public String getEventLabel()
    {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel)
    {
        this.eventLabel = eventLabel;
    }

    public String getDguid()
    {
        return dguid;
    }

    public void setDguid(String dguid)
    {
        this.dguid = dguid;
    }

    public Integer getFrequency()
    {
        return frequency;
    }

    public void setFrequency(Integer frequency)
    {
        this.frequency = frequency;
    }

    public Integer getDuration()
    {
        return duration;
    }

    public void setDuration(Integer duration)
    {
        this.duration = duration;
    }

    public String toString()
    {
        // companionLabel is printed under the name companionOID; type, eventLabel, dguid,
        // duration, frequency and the companion pair are the only fields shown.
        return "EventTrigger{" +
                "type='" + type + '\'' +
                ", eventLabel='" + eventLabel + '\'' +
                ", dguid='" + dguid + '\'' +
                ", duration=" + duration +
                ", frequency=" + frequency +
                ", companionOID='" + companionLabel + '\'' +
                ", companionValue='" + companionValue + '\'' +
                '}';

    }

    /**
     * Returns companionLabel, the same value as getCompanionLabel.
     */
    public String getCompanionOID()
    {
        return companionLabel;
    }

    /**
     * Writes companionLabel, so a later setCompanionLabel call overwrites this value and the
     * reverse also holds.
     */
    public void setCompanionOID(String oid)
    {
        this.companionLabel = oid;
    }

    public String getCompanionValue()
    {
        return companionValue;
    }

    public void setCompanionValue(String value)
    {
        this.companionValue = value;;
    }


    public String getDtype()
    {
        return dtype;
    }


    public void setDtype(String dtype)
    {
        this.dtype = dtype;
    }



    /** ------------------------------------------------------------
     * clone
     * @return a copy of the object with all fields matching
     */
    public EventTrigger clone()
    {
        // Every field value is copied by reference; all are String or Integer, which are
        // immutable, so the copy and the source share no mutable state.
        EventTrigger trigger = new EventTrigger();
        trigger.setDguid(this.dguid);
        trigger.setCompanionOID(this.companionLabel);
        trigger.setCompanionValue(this.companionValue);
        trigger.setEventLabel(this.eventLabel);
        trigger.setDuration(this.duration);
        trigger.setFrequency(this.frequency);
        trigger.setDurationLabel(this.durationLabel);
        trigger.setDurationValue(this.durationValue);
        trigger.setComparison(this.comparison);
        trigger.setCompanionValue(this.companionValue);
        trigger.setDtype(this.dtype);
        // oidLabel and oidValue have no setters, so clone assigns them directly, which the class's
        // own code is allowed to do.
        trigger.oidLabel = this.oidLabel;
        trigger.oidValue = this.oidValue;
        trigger.setType(this.getType());
        return(trigger);
    }


    /** ------------------------------------------------------------------
     * @return
     * the current triggers comparison criteria
     */
    public String getComparison()
    {
        return comparison;
    }

    /** ---------------------------------------------------------------------
     * @param comparison
     * set the comparison criteria for the trigger state
     */
    public void setComparison(String comparison)
    {
        this.comparison = comparison;
    }


    public String getOidValue()
    {
        return oidValue;
    }

    /**
     * Same field as getCompanionOID.
     */
    public String getCompanionLabel()
    {
        return companionLabel;
    }

    public void setCompanionLabel(String s)
    {
        this.companionLabel= s;
    }

    // getter/setter for the duration label
    public String getDurationLabel()
    {
        return durationLabel;
    }

    public void setDurationLabel(String durationLabel)
    {
        this.durationLabel = durationLabel;
    }

    public String getDurationValue()
    {
        return durationValue;
    }

    public void setDurationValue(String durationValue)
    {
        this.durationValue = durationValue;
    }

}
