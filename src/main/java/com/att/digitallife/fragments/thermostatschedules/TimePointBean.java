/*
 * Holds one schedule time point as strings: its time and its cool and heat setpoints.
 */
package com.att.digitallife.fragments.thermostatschedules;

public class TimePointBean implements Cloneable{
    private String time;
    private String coolPoint;
    private String heatPoint;

    public TimePointBean() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCoolPoint() {
        return coolPoint;
    }

    public void setCoolPoint(String coolPoint) {
        this.coolPoint = coolPoint;
    }

    public String getHeatPoint() {
        return heatPoint;
    }

    public void setHeatPoint(String heatPoint) {
        this.heatPoint = heatPoint;
    }

    @Override
    public String toString() {
        return "TimePointBean{" +
                "time='" + time + '\'' +
                ", coolPoint='" + coolPoint + '\'' +
                ", heatPoint='" + heatPoint + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The shallow Object.clone suffices because every field is an immutable String.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Uses Object identity, so two points with the same values are not equal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Sums the three strings' hashes; all three must be set or this throws
        // NullPointerException.
        int result = time.hashCode() + coolPoint.hashCode() + heatPoint.hashCode();
        return result;
    }
    /**
     * Field-by-field copy that gives the same result as clone without its checked exception.
     */
    public TimePointBean copy() {
        TimePointBean timePointBean = new TimePointBean();
        timePointBean.setCoolPoint(this.coolPoint);
        timePointBean.setHeatPoint(this.heatPoint);
        timePointBean.setTime(this.time);
        return timePointBean;
    }
}
