/*
 * Holds one thermostat schedule entry: its list of time points, the selected days, an option
 * string and a day label, with clone and copy for duplicating it.
 */
package com.att.digitallife.fragments.thermostatschedules;

import java.util.ArrayList;
import java.util.Arrays;

public class ThermostatDaysTimePointBean implements Cloneable {

    private ArrayList<TimePointBean> timePointBeanArrayList;
    private Integer[] daysSelected;
    private String optionSelected;
    private String day;

    public ThermostatDaysTimePointBean() {
    }

    public ArrayList<TimePointBean> getTimePointBeanArrayList() {
        return timePointBeanArrayList;
    }

    public void setTimePointBeanArrayList(ArrayList<TimePointBean> timePointBeanArrayList) {
        this.timePointBeanArrayList = timePointBeanArrayList;
    }

    public Integer[] getDaysSelected() {
        return daysSelected;
    }

    public void setDaysSelected(Integer[] daysSelected) {
        this.daysSelected = daysSelected;
    }

    public String getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(String optionSelected) {
        this.optionSelected = optionSelected;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly, so the clone shares the time point list and
        // the days array.
        return super.clone();
    }

    @Override
    public String toString() {
        return "ThermostatDaysTimePointBean{" +
                "timePointBeanArrayList=" + timePointBeanArrayList +
                ", daysSelected=" + Arrays.toString(daysSelected) +
                ", optionSelected='" + optionSelected + '\'' +
                ", day='" + day + '\'' +
                '}';
    }
    @Override
    public boolean equals(Object obj) {
        // Uses Object identity, so two beans with equal contents are not equal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Adds the list's content hash to the array's identity hash; both fields must be set or
        // this throws NullPointerException.
        int result = timePointBeanArrayList.hashCode() + daysSelected.hashCode();
        return result;
    }

    /**
     * Builds a new bean with the same list and array references, so changing their elements shows
     * in both beans.
     */
    public ThermostatDaysTimePointBean copy() {
        ThermostatDaysTimePointBean thermostatDaysTimePointBean = new ThermostatDaysTimePointBean();
        thermostatDaysTimePointBean.setDay(this.day);
        thermostatDaysTimePointBean.setTimePointBeanArrayList(this.timePointBeanArrayList);
        thermostatDaysTimePointBean.setDaysSelected(this.daysSelected);
        thermostatDaysTimePointBean.setOptionSelected(this.optionSelected);
        return thermostatDaysTimePointBean;
    }

}
