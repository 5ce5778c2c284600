/*
 * A named device attribute read from JSON: label, protection, value, default value and a raw
 * dataType string. getDataType turns that string into a DataType subclass on its first call and
 * caches it. isDirty is a flag set by callers such as Device.changeAttribute. clone copies the
 * serialized fields and shares the parsed type.
 */
package com.att.app2.core.api.rest.data.Device;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.DataType.Enum.EnumType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.DataType.String.StringType;
import com.google.gson.annotations.SerializedName;

public class Attribute {

    private static final String ATTRIBUTE_DATATYPE_INT = "int";
    private static final String ATTRIBUTE_DATATYPE_INT_COLON = ATTRIBUTE_DATATYPE_INT + ":";
    private static final String ATTRIBUTE_DATATYPE_STRING = "string";
    private static final String ATTRIBUTE_DATATYPE_STRING_COLON = ATTRIBUTE_DATATYPE_STRING + ":";
    private static final String ATTRIBUTE_DATATYPE_ENUM = "enum:";
    private static final String ATTRIBUTE_DATATYPE_REAL = "real:";

    @SerializedName("label")
    private String label;
    @SerializedName("protection")
    private String protection;
    @SerializedName("dataType")
    private String data;
    @SerializedName("value")
    private String value;
    @SerializedName("defaultValue")
    private String defaultValue;

    /**
     * Both fields are transient, so Gson skips them, and the dirty flag and the parsed type exist
     * only in memory.
     */
    private transient boolean isDirty;
    private transient DataType dataType;

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirt) {
        isDirty = isDirt;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getProtection() {
        return protection;
    }

    public void setProtection(String protection) {
        this.protection = protection;
    }

    public DataType getDataType() {
        // Parsing happens once. A null raw string leaves the result null on every call.
        if (dataType == null && data != null) {
            // The order of these tests matters. int and string need the exact name or that name
            // plus a colon, so "integer" falls through. enum and real match anywhere in the text,
            // so "enum:a,b" gives EnumType and "real:0,30,0.5" gives DoubleType. Any other text
            // gives a plain DataType.
            if(data.startsWith(ATTRIBUTE_DATATYPE_INT_COLON) || data.equals(ATTRIBUTE_DATATYPE_INT)){
                dataType = new IntegerType(data);
            }else if (data.startsWith(ATTRIBUTE_DATATYPE_STRING_COLON) || data.equals(ATTRIBUTE_DATATYPE_STRING)) {
                dataType = new StringType(data);
            } else if (data.contains(ATTRIBUTE_DATATYPE_ENUM)) {
                dataType = new EnumType(data);
            } else if (data.contains(ATTRIBUTE_DATATYPE_REAL)) {
                dataType = new DoubleType(data);
            } else {
                dataType = new DataType(data);
            }
        }
        return dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return "Attribute{" +
                "label='" + label + '\'' +
                ", protection='" + protection + '\'' +
                ", dataType='" + ((getDataType() != null) ? getDataType().toString() : null) + '\'' +
                ", value='" + value + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                '}';
    }

    @Override
    public Attribute clone() {
        Attribute attribute = new Attribute();
        attribute.label = this.label;
        attribute.protection = this.protection;
        attribute.value = this.value;
        // Calling getDataType here parses the source's type if that has not happened yet, and the
        // copy then shares that same DataType instance.
        attribute.dataType = this.getDataType();
        attribute.data = this.data;
        attribute.defaultValue = this.defaultValue;
        return attribute;
    }
}
