/*
 * Integer attribute type built the same way as DoubleType: StringType supplies min and max, and
 * the third of exactly three comma values becomes the step. So "int:0,100,5" gives min "0", max
 * "100" and step "5".
 */
package com.att.app2.core.api.rest.data.DataType.Integer;

import com.att.app2.core.api.rest.data.DataType.String.StringType;

public class IntegerType extends StringType {
    private String step;

    public IntegerType(String dtoDataType) {
        super(dtoDataType);

        if (this.values != null && this.values.length == 3) {
            this.step = this.values[2];
        }

    }

    public String getStep() {
        return step;
    }

    @Override
    public String toString() {
        return "IntegerType{" +
                "step='" + step + '\'' +
                "min='" + this.min + '\'' +
                "max='" + this.max + '\'' +
                '}';
    }
}
