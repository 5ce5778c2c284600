/*
 * Real-number attribute type. StringType supplies min and max, and the third value becomes the
 * step only when exactly three comma values are given. So "real:0.5,30,0.5" yields step "0.5",
 * while "real:0,30" leaves the step null.
 */
package com.att.app2.core.api.rest.data.DataType.Double;

import com.att.app2.core.api.rest.data.DataType.String.StringType;

public class DoubleType extends StringType {
    private String step;

    public DoubleType(String dtoDataType) {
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
        return "DoubleType{" +
                "step='" + step + '\'' +
                "min='" + this.min + '\'' +
                "max='" + this.max + '\'' +
                '}';
    }
}
