/*
 * Holds one action as a Gson-mapped bean whose fields are read and written through getters and
 * setters. The fields are label, value, pguid, dguid, dtype and an optional delay. clone builds a
 * separate Action carrying the same values, so a copy can be edited without changing the source.
 */
package com.att.app2.core.api.rest.data.Program.Datum;

import com.google.gson.annotations.SerializedName;

public class Action
{
    /** -------------------------------
     * fields for an Action object
     */
    @SerializedName("label")		private String label;
    @SerializedName("value")		private String value;
    @SerializedName("pguid") 		private String pguid;
    @SerializedName("dguid") 		private String dguid; //device guid
    @SerializedName("dtype") 		private String dtype; //device type
    /**
     * Boxed so that a missing "delay" in the JSON stays null rather than turning into 0; callers
     * must check for null before unboxing.
     */
    @SerializedName("delay") 		private Integer delay;


    /** --
     * Getter/Setters for the Program.Datum.Action object.
     */
    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getPguid()
    {
        return pguid;
    }

    public void setPguid(String pguid)
    {
        this.pguid = pguid;
    }

    public Integer getDelay()
    {
        return delay;
    }

    public void setDelay(Integer delay)
    {
        this.delay = delay;
    }

    public String getDguid()
    {
        return dguid;
    }

    public void setDguid(String dguid)
    {
        this.dguid = dguid;
    }


    @Override
    public String toString()
    {
        // Prints every field except dtype; null fields appear as the text null.
        return "Action{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", dguid='" + dguid + '\'' +
                ", pguid='" + pguid + '\'' +
                ", delay=" + delay +
                '}';
    }


    /** -----------------------------------------------------------
     * @return String
     * for the device type.
     */
    public String getDtype()
    {
        return dtype;
    }


    /** ----------------------------------------------------
     * @param dtype String
     * for the device type.
     */
    public void setDtype(String dtype)
    {
        this.dtype = dtype;
    }

    /** ------------------------------------------------------------
     * clone
     * @return a duplicate object with all fields copied from this object.
     */
    public Action clone()
    {
        // The copy starts empty and is filled through the setters, so every field copied here must
        // have a setter.
        Action action = new Action();
        // A null delay is copied as null because calling intValue on null would throw; otherwise
        // an Integer of the same value is stored, for example 5 stays 5.
        action.setDelay((getDelay() == null) ? null : Integer.valueOf(getDelay().intValue()));
        // The String fields below share references with the source, which is enough because String
        // is immutable.
        action.setValue(getValue());
        action.setDguid(getDguid());
        action.setLabel(getLabel());
        action.setPguid(getPguid());
        action.setDtype(getDtype());
        return(action);
    }
}
