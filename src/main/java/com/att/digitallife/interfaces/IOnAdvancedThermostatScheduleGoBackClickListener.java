package com.att.digitallife.interfaces;

public interface IOnAdvancedThermostatScheduleGoBackClickListener {
    /**
     * Carries the id of the thermostat whose schedule is left when going back.
     */
    public void onThermostatScheduleGoBackClickListener(String deviceId);
}
