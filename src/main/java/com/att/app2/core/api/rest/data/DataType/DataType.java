/*
 * Parses an attribute type string of the form type, type:part or type:a,b,c. It keeps the type
 * name, the raw text after the first colon and, when that text has a comma, its comma-split
 * values, and subclasses read these protected fields.
 */
package com.att.app2.core.api.rest.data.DataType;

import java.util.Arrays;

public class DataType {
    protected String type;
    protected String[] values;
    protected String secondPart;

    public DataType(String dtoDataType) {
        if (dtoDataType != null && dtoDataType.contains(":")) {
            // For example, "int:0,100,5" gives type "int", secondPart "0,100,5" and values
            // ["0","100","5"]. "int:" gives only ["int"] because split drops trailing empties, so
            // secondPart stays null. Any text after a second colon is ignored.
            String[] parts = dtoDataType.split(":");
            if (parts != null && parts.length >= 1) {
                this.type = parts[0];
                if (parts.length >= 2) {
                    this.secondPart = parts[1];
                    if (this.secondPart != null && this.secondPart.contains(",")) {
                        this.values = this.secondPart.split(",");
                    }
                }
            }
        } else if (dtoDataType != null) {
            this.type = dtoDataType;
        }
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DataType{" +
                "values=" + Arrays.toString(values) +
                ", type='" + type + '\'' +
                ", secondPart='" + secondPart + '\'' +
                '}';
    }
}
