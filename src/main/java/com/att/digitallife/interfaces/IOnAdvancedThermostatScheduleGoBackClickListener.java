package com.att.digitallife.interfaces;

public interface IOnAdvancedThermostatScheduleGoBackClickListener {
    /**
     * Carries the id of the schedule being left when going back.
     */
    public void onThermostatScheduleGoBackClickListener(String scheduleId);
}
