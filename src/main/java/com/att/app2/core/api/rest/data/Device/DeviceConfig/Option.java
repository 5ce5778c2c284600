/*
 * Holds a control's options from JSON, a raw data type string and a decorator. On first request it
 * turns the raw string into a typed DataType object and caches it in a transient field, which Gson
 * skips both when reading and when writing.
 */
package com.att.app2.core.api.rest.data.Device.DeviceConfig;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Enum.EnumType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.DataType.String.StringType;
import com.google.gson.annotations.SerializedName;

public class Option {

    @SerializedName("dataType")
    private String data;

    @SerializedName("decorator")
    private String decorator;

    private transient DataType dataType;

    /**
     * Calls getDataType, so printing an Option builds and caches its type.
     */
    public String toString() {
        return "Option{" +
                "dataType=" + getDataType() +
                ", decorator='" + decorator + '\'' +
                '}';
    }

    public String getDecorator() {
        return decorator;
    }

    /**
     * Tests in order: "int" or "int:…" gives IntegerType, "string" or "string:…" gives StringType,
     * any text containing "enum:" gives EnumType, and anything else gives DataType. For example,
     * "string:enum:x" becomes StringType because the string test comes first. Null data returns
     * null on every call.
     */
    public DataType getDataType() {
        if(dataType == null && data != null){
            if (data.startsWith("int:") || data.equals("int")) {
                dataType = new IntegerType(data);
            } else if (data.startsWith("string:") || data.equals("string")) {
                dataType = new StringType(data);
            } else if (data.contains("enum:")) {
                dataType = new EnumType(data);
            } else {
                dataType = new DataType(data);
            }
        }
        return dataType;
    }
}
