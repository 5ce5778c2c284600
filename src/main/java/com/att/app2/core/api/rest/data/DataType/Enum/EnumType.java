/*
 * Enumerated attribute type whose allowed values are the comma-split text after the colon.
 * Splitting again here also gives a one-item array when that text has no comma, as in "enum:ON".
 */
package com.att.app2.core.api.rest.data.DataType.Enum;

import com.att.app2.core.api.rest.data.DataType.DataType;

import java.util.Arrays;

public class EnumType extends DataType {
    public EnumType(String dtoPartDataType) {
        super(dtoPartDataType);
        this.values = this.secondPart.split(",");
    }


    @Override
    public String toString() {
        return "EnumType{" +
                "values=" + Arrays.toString(values) +
                ", type='" + type + '\'' +
                '}';
    }

    public String[] getValues() {
        return values;
    }
}
