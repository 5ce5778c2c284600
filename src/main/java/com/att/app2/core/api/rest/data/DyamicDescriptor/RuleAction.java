/*
 * Gson-mapped, read-only rule action with a label, a value, a UI label and a flag for supporting
 * all targets, exposed through getters only.
 */
package com.att.app2.core.api.rest.data.DyamicDescriptor;

import com.google.gson.annotations.SerializedName;

public class RuleAction
{
    @SerializedName("actionLabel")
    private String actionLabel;
    @SerializedName("actionValue")
    private String actionValue;
    @SerializedName("supportsAll")
    private boolean supportsAll;
    @SerializedName("uiLabel")
    private String uiLabel;

    public String getActionLabel()
    { return actionLabel; }

    public String getActionValue()
    { return actionValue; }

    public String getUiLabel()
    { return uiLabel; }

    /**
     * Leaves out supportsAll, so two actions differing only in that flag print the same.
     */
    @Override
    public String toString()
    { return "RuleAction{" + "actionLabel='" + actionLabel + '\'' + ", actionValue='" + actionValue + '\'' + ", uiLabel='" + uiLabel + '\'' + '}'; }

    /**
     * Reads the JSON key "supportsAll", despite the shorter method name.
     */
    public boolean isSupportAll()
    { return supportsAll; }
}
