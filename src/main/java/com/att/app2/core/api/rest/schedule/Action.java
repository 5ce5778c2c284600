package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * One set point of a schedule time: the attribute id (1035 cool, 1034 heat) and its value.
 */
public class Action {
    @SerializedName("oid")
    private String oid;
    @SerializedName("value")
    private String value;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
