/*
 * Derives string min and max bounds from the parsed type text, for direct use or for the numeric
 * subclasses.
 */
package com.att.app2.core.api.rest.data.DataType.String;

import com.att.app2.core.api.rest.data.DataType.DataType;

public class StringType extends DataType {
    protected String min;
    protected String max;

    public StringType(String dtoPartDataType) {
        super(dtoPartDataType);
        // Two or more values set min and max from the first two. A single value, as from
        // "string:5," after split drops the trailing empty, sets only max.
        if (values != null) {
            if (values.length == 1) {
                this.max = values[0];
            } else if (values.length > 1) {
                this.min = values[0];
                this.max = values[1];
            }
        } else {
            // With no comma, the whole text after the colon is the max, so "string:32" gives "32".
            // With no colon, max defaults to "2147483647", which is Integer.MAX_VALUE.
            if (this.secondPart != null) {
                this.max = this.secondPart;
            } else {
                this.max = String.valueOf(Integer.MAX_VALUE);
            }
        }
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    @Override
    public String toString() {
        return "StringType{" +
                "min='" + min + '\'' +
                ", max='" + max + '\'' +
                '}';
    }

}
